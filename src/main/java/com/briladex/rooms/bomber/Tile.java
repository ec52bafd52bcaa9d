package com.briladex.rooms.bomber;

/**
 * One grid cell. powerup keeps a PowerUp type id and stays 0 when not given.
 */
public class Tile 
{
	int tileX, tileY; // x and y relative to the field grid
	int powerup;
	
	Tile(int x,int y)
	{
		this.tileX=x;
		this.tileY=y;
	}

	Tile(int x,int y, int powerUp) 
	{
		this.tileX = x;
		this.tileY = y;
		this.powerup = powerUp;
	}
}
