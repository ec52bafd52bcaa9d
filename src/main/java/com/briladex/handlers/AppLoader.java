/*
 * Creates one instance of every mini game when constructed and, when the menu picks a game or
 * room, points g.appToLoad at the matching object and starts g.appTransition. loadGame uses the
 * games held in its own fields, while loadRoom uses room objects held on Game. Both map the menu
 * index through Menu's order arrays before switching and report the chosen class's simple name to
 * analytics. Its own lifecycle methods are empty, so it acts only as a dispatcher.
 */
package com.briladex.handlers;

import com.briladex.games.AngryBirds;
import com.briladex.games.Arrow;
import com.briladex.games.Avoid;
import com.briladex.games.BallJump;
import com.briladex.games.Balloon;
import com.briladex.games.BarrelJump;
import com.briladex.games.Basket;
import com.briladex.games.BeachJump;
import com.briladex.games.Bees;
import com.briladex.games.BirdJump;
import com.briladex.games.Bouncy;
import com.briladex.games.Boxes;
import com.briladex.games.BrickBreaker;
import com.briladex.games.CandyDrop;
import com.briladex.games.CannonLand;
import com.briladex.games.Cars;
import com.briladex.games.ChopTree;
import com.briladex.games.Dance;
import com.briladex.games.FallDown;
import com.briladex.games.Flappy;
import com.briladex.games.Frogger;
import com.briladex.games.Garbage;
import com.briladex.games.GoldMiner;
import com.briladex.games.Grappling;
import com.briladex.games.HillClimb;
import com.briladex.games.Match3;
import com.briladex.games.Ninja;
import com.briladex.games.Pipes;
import com.briladex.games.Pirates;
import com.briladex.games.Planets;
import com.briladex.games.Retry;
import com.briladex.games.SliceFruit;
import com.briladex.games.Snake;
import com.briladex.games.Stack;
import com.briladex.games.Stairs;
import com.briladex.games.Stick;
import com.briladex.games.Surfer;
import com.briladex.games.SwingCopter;
import com.briladex.games.Tiles;
import com.briladex.games.Timber;
import com.briladex.games.TrainCircles;
import com.briladex.games.TwistyWheel;
import com.briladex.games.Umbrella;
import com.briladex.games.VolleyBall;
import com.briladex.games.jump.Jump;
import com.briladex.pet7.Game;
import com.briladex.pet7.Menu;
import com.briladex.rooms.Stickers;

public class AppLoader extends AppHandler
{
	/**
	 * Set to true by loadGame; loadRoom does not change it.
	 */
	public boolean playingGame;
	public Stickers stickers;

	public Basket basket;
	public Bees bees;
	public Bouncy bouncy;
	public Boxes boxes;
	public Stack stack;
	public Match3 match3;
	public Cars cars;
	public Planets planets;
	public SliceFruit sliceFruit;
	public Timber timber;
	public BeachJump beachJump;
	public Stick stick;
	public BirdJump birdJump;
	public Retry retry;
	public Garbage garbage;
	public Tiles tiles;
	public TrainCircles train;
	public Balloon balloon;
	public Frogger frogger;
	public HillClimb hillClimb;
	public BrickBreaker brickBreaker;
	public GoldMiner goldMiner;
	public AngryBirds angryBirds;
	public Pirates pirates;
	public Avoid avoid;
	public Grappling grappling;
	public Stairs stairs;
	public Surfer surfer;
	public Flappy flappy;
	public CannonLand cannonLand;
	public BallJump ballJump;
	public BarrelJump barrelJump;
	public VolleyBall volleyBall;
	public SwingCopter swingCopter;
	public Pipes pipes;
	public Jump jump;
	public Arrow arrow;
	public Snake snake;
	public CandyDrop candyDrop;
	public TwistyWheel twistyWheel;
	public Umbrella umbrella;
	public FallDown fallDown;
	public Ninja ninja;
	public ChopTree chopTree;
	public Dance dance;


	/**
	 * All games are built eagerly, each with the same Game, and the same instance is handed to
	 * appToLoad every time that game is chosen.
	 */
	public AppLoader(Game game)
	{
		super(game);

		basket = new Basket(game);
		bees = new Bees(game);
		bouncy = new Bouncy(game);
		boxes = new Boxes(game);
		stack = new Stack(game);
		match3 = new Match3(game);
		cars = new Cars(game);
		planets = new Planets(game);
		sliceFruit = new SliceFruit(game);
		timber = new Timber(game);
		beachJump = new BeachJump(game);
		stick = new Stick(game);
		birdJump = new BirdJump(game);
		retry = new Retry(game);
		garbage = new Garbage(game);
		tiles = new Tiles(game);
		train = new TrainCircles(game);
		balloon = new Balloon(game);
		frogger = new Frogger(game);
		hillClimb = new HillClimb(game);
		brickBreaker = new BrickBreaker(game);
		goldMiner = new GoldMiner(game);
		angryBirds = new AngryBirds(game);
		pirates = new Pirates(game);
		avoid = new Avoid(game);
		grappling = new Grappling(game);
		stairs = new Stairs(game);
		surfer = new Surfer(game);
		flappy = new Flappy(game);
		cannonLand = new CannonLand(game);
		ballJump = new BallJump(game);
		barrelJump = new BarrelJump(game);
		volleyBall = new VolleyBall(game);
		swingCopter = new SwingCopter(game);
		pipes = new Pipes(game);
		jump = new Jump(game);
		arrow = new Arrow(game);
		snake = new Snake(game);
		candyDrop = new CandyDrop(game);
		twistyWheel = new TwistyWheel(game);
		umbrella = new Umbrella(game);
		fallDown = new FallDown(game);
		ninja = new Ninja(game);
		chopTree = new ChopTree(game);
		dance = new Dance(game);


	}

	public void dispose()
	{

	}

	public void draw()
	{

	}

	@Override
	public void leave()
	{
	}

	@Override
	public void load()
	{

	}

	public void loadGame(int gameId)
	{
		// gameId is a menu position; Menu.gameOrder turns it into the game code used below. Case
		// 10 is stick and 11 is beachJump, unlike the field order. A code with no case leaves
		// appToLoad as it was.
		switch (Menu.gameOrder[gameId])
		{
		case 0:
			g.appToLoad = basket;
			break;

			

		case 1:
			g.appToLoad = bees;
			break;
		case 2:
			g.appToLoad = bouncy;
			break;
		case 3:
			g.appToLoad = boxes;
			break;
		case 4:
			g.appToLoad = stack;
			break;
		case 5:
			g.appToLoad = match3;
			break;
		case 6:
			g.appToLoad = cars;
			break;
		case 7:
			g.appToLoad = planets;
			break;

		case 8:
			g.appToLoad = sliceFruit;
			break;
		case 9:
			g.appToLoad = timber;
			break;

		case 10:
			g.appToLoad = stick;
			break;
		case 11:
			g.appToLoad = beachJump;
			break;
		case 12:
			g.appToLoad = birdJump;
			break;
		case 13:
			g.appToLoad = retry;
			break;
		case 14:
			g.appToLoad = garbage;
			break;
		case 15:
			g.appToLoad = tiles;
			break;
		case 16:
			g.appToLoad = train;
			break;
		case 17:
			g.appToLoad = balloon;
			break;
		case 18:
			g.appToLoad = frogger;
			break;
		case 19:
			g.appToLoad = hillClimb;
			break;
		case 20:
			g.appToLoad = brickBreaker;
			break;
		case 21:
			g.appToLoad = goldMiner;
			break;
		case 22:
			g.appToLoad = angryBirds;
			break;

		case 23:
			g.appToLoad = pirates;
			break;
		case 24:
			g.appToLoad = avoid;
			break;
		case 25:
			g.appToLoad = grappling;
			break;
		case 26:
			g.appToLoad = stairs;
			break;
		case 27:
			g.appToLoad = surfer;
			break;
		case 28:
			g.appToLoad = flappy;
			break;
		case 29:
			g.appToLoad = cannonLand;
			break;
		case 30:
			g.appToLoad = ballJump;
			break;
		case 31:
			g.appToLoad = barrelJump;
			break;
		case 32:
			g.appToLoad = volleyBall;
			break;
		case 33:
			g.appToLoad = swingCopter;
			break;
		case 34:
			g.appToLoad = pipes;
			break;
		
		case 35:
			g.appToLoad = jump;
			break;
			
		case 36:
			g.appToLoad = arrow;
			break;
		case 37:
			g.appToLoad = snake;
			break;
		case 38:
			g.appToLoad = candyDrop;
			break;
		case 39:
			g.appToLoad = twistyWheel;
			break;
		case 40:
			g.appToLoad = umbrella;
			break;
		case 41:
			g.appToLoad = fallDown;
			break;
		case 42:
			g.appToLoad = ninja;
			break;
		case 43:
			g.appToLoad = chopTree;
			break;	
		case 44:
			g.appToLoad = dance;
			break;	
		}

		// The flag, transition, achievement call and analytics run for every code, including one
		// that matched no case.
		playingGame = true;
		g.appTransition.start(0);
		// The same fixed achievement id is sent on every game launch.
		g.unlockAchievement("CgkIiISi_-sWEAIQCQ");

		// for analytics
		communicator.sendAnalyticsData("Games Played", g.appToLoad.getClass()
				.getSimpleName());

	}

	public void loadRoom(int roomId)
	{
		// Clearing first means a room code with no case leaves appToLoad null, and the check below
		// then skips the transition and analytics entirely.
		g.appToLoad = null;
		// E.g. a value of 4 from Menu.roomOrder selects g.aquarium; an out-of-range roomId throws
		// before the switch.
		switch (Menu.roomOrder[roomId])
		{
		case 0:
			g.appToLoad = g.bomber;
			break;
		case 1:
			g.appToLoad = g.garden;
			break;
		case 2:
			g.appToLoad = g.stickers;
			break;
		case 3:
			g.appToLoad = g.petEvolve;
			break;
		case 4:
			g.appToLoad = g.aquarium;
			break;
		case 5:
			g.appToLoad = g.cards;
			break;
		case 6:
			g.appToLoad = g.petEvolveWater;
			break;
		case 7:
			g.appToLoad = g.blocks;
			break;
		case 8:
			g.appToLoad = g.cooking;
			break;
		case 9:
			g.appToLoad = g.garage;
			break;
		case 10:
			g.appToLoad = g.piano;
			break;
		case 11:
			g.appToLoad = g.drums;
			break;

		case 12:
			g.appToLoad = g.guitar;
			break;

		case 13:
			g.appToLoad = g.toys;

			break;
		case 14:
			g.appToLoad = g.paint;
			break;

		case 15:
			g.appToLoad = g.outdoor;
			break;
		case 16:
			g.appToLoad = g.zoo;
			break;
		}

		if (g.appToLoad != null)
		{
			g.appTransition.start(0);

			// for analytics
			communicator.sendAnalyticsData("Rooms Visited", g.appToLoad.getClass()
					.getSimpleName());
		}

	}

	/**
	 * Empty: selection happens only through loadGame and loadRoom.
	 */
	public void update(float delta)
	{
	}

}
