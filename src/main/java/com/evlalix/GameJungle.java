/*
 * Adds no behaviour; every hook falls through to GameBase.
 */
package com.evlalix;

public class GameJungle extends GameBase
{
	GameJungle()
	{

	}

    void execute(boolean tick)
    {
        super.execute(tick);
	}
}
