package com.evlalix;

/**
 * Named places, with PP_NONE for none.
 */
enum PlacePos
{
	PP_NONE,
	PP_SPHINX,
	PP_CHEOPS,
	PP_KHAFRE,
	PP_MENKAURE,
	PP_QUEENS,
	PP_QUEENS_PYRAMIDS
}
