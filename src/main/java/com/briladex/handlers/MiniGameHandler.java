/*
 * Shared overlay for mini games: an instructions panel that fades and scales in and out with
 * alpha, an exit button faded the opposite way, a coin counter, and a Game Over message drawn over
 * a Transition. update runs updateInstructions, which reads the touch state held in the inherited
 * x, y and justTouched fields. Dismissing the panel starts a fade-out that calls listener.onPlay
 * once alpha reaches 0; the close button calls listener.onLeave at once.
 */
package com.briladex.handlers;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.briladex.interfaces.MiniGameListener;
import com.briladex.names.Misc;
import com.briladex.pet7.Game;
import com.briladex.utils.BaseClass;
import com.briladex.utils.Transition;

public class MiniGameHandler extends BaseClass
{

	/**
	 * Instruction panel opacity and scale in 0..1; instructions is the direction it is fading
	 * toward.
	 */
	float alpha;
	boolean instructions;

	Circle playCirc = new Circle(Misc.INSTR_PLAY_X, Misc.INSTR_Y, Misc.INSTR_RAD);
	Circle closeCirc = new Circle(Misc.INSTR_CLOSE_X, Misc.INSTR_Y, Misc.INSTR_RAD);
	Circle exitCirc = new Circle(443, 660, 34);

	float delta;

	MiniGameListener listener;

	boolean gameOver;

	Transition transition;

	MiniGameHandler(Game game, boolean defaultLayout, MiniGameListener listener)
	{
		super(game);

		this.listener = listener;
		transition = new Transition(game);

		// A non-default layout moves the play and close buttons to their landscape positions; the
		// exit button keeps its fixed position.
		if (!defaultLayout)
		{
			playCirc.setPosition(Misc.INSTR_PLAY_X_LAND, Misc.INSTR_Y_LAND);
			closeCirc.setPosition(Misc.INSTR_CLOSE_X_LAND, Misc.INSTR_Y_LAND);
		}

	}

	private void drawGameOver()
	{
		transition.draw();
		if (gameOver)
		{
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1f);
			// Alignment 1 centres the two-line text within a 480-wide line starting at x = 0,
			// wrapping enabled.
			a.font.draw(b, "Game\nOver", 0, 460, 480, 1, true);
			b.end();
		}

	}

	/**
	 * Sets the flag read by drawGameOver and starts the transition that drawGameOver draws each
	 * frame.
	 */
	private void gameOver()
	{
		gameOver = true;
		transition.start(0);
	}

	void draw(TextureRegion instructionsTexture)
	{
		drawDefaultUI();
		drawGameOver();

	}

	void drawDefaultUI()
	{
		// The exit button fades out as the instructions fade in, and is fully opaque once alpha
		// reaches 0.
		float exitAlpha = 1 - alpha;
		b.setColor(1, 1, 1, exitAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);

		/* display coins */
		g.drawCoins(-2, 165);

	}

	void drawInstructions(TextureRegion instructionsR)
	{
		if (alpha != 0)
		{
			b.setColor(1, 1, 1, alpha);
			// Scale equals alpha and the origin is the texture centre, so the panel grows from
			// nothing around x = 245 as it fades in.
			b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 200,
					a.w(instructionsR) / 2f,
					a.h(instructionsR) / 2f,
					a.w(instructionsR), a.h(instructionsR),
					alpha, alpha, 0);
			b.setColor(1, 1, 1, 1);
		}

	}

	public void update(float delta)
	{
		this.delta = delta;

		updateInstructions();

	}

	void updateInstructions()
	{
		if (instructions && alpha < 1)
		{
			// At 2 per second a full fade takes half a second, e.g. about 0.033 per frame at 60
			// fps.
			alpha += delta * 2;
			if (alpha > 1)
				alpha = 1;
		}
		// onPlay fires once, on the frame alpha reaches 0, because the branch needs alpha above 0
		// to run again.
		if (!instructions && alpha > 0)
		{
			alpha -= delta * 2;
			if (alpha <= 0)
			{
				alpha = 0;
				listener.onPlay();
			}

		}

		// Taps count only when the panel is at least 95% visible, so the buttons do nothing while
		// it fades.
		if (justTouched && alpha >= 0.95f)
		{
			if (playCirc.contains(x, y))
			{
				instructions = false;
			} else if (closeCirc.contains(x, y))
			{
				listener.onLeave();
			}

		}

	}

}
