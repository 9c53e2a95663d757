package com.evlalix;

//used to select which part of an alpha blend polygon is drawn
//so that the parts are drawn in correct order (back to front)
enum RenderMode
{
    RM_ANY,
    RM_BACK2,    //front and back facing polygons are drawn in the order
    RM_BACK,     //you come to them in the polygon data - which is non-transparent,backfaceing
    RM_FRONT     //front facing and backfaceing trasparent layers
}
