package com.evlalix;

enum LoadMethod
{
	LM_ASNEEDED, 					//Load items only when they're needed
	LM_PRELOADALL,					//Preload all models when switching room
	LM_PRELOADPERACTOR				//Preload per actor
}
