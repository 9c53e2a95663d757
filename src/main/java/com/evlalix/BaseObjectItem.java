/*
 * Holds the placement of a scene object: logical position and level, absolute offsets, rotation,
 * uniform and per-axis scale, random ranges for position, turn and scale, and override values. The
 * XML constructor fills most fields from attributes of the same name. setXY stores a logical
 * position together with the raw position that Space derives from it, and setRelXY updates only
 * the raw position.
 */
package com.evlalix;

import org.w3c.dom.Element;

class BaseObjectItem {
   public float x,y,z; 
   /**
    * Raw coordinates are set only through setXY or setRelXY, from positions that Space computes.
    */
   float rawx,rawy,rawz;
   public int l=0;//level
   
   /**
    * Random spread for each axis; both the field and the XML default are 0.
    */
   public float randx,randy,randz;
   
   public float xabs,yabs,zabs;
   public float turn,pitch,roll;
   
   public float randturn;
   
   public boolean normaltoground;
   
   /**
    * Defaults to 1 both here and when the attribute is missing, so an unscaled object keeps its
    * size.
    */
   public float scale=1;
   public float scalex=1,scaley=1,scalez=1;
   
   public float randscale;
   public float randscalex,randscaley,randscalez;
   
   public boolean heightcalc=false;
   
   //-999 means not overridden
   public float overridex=-999,overridey=-999,overridez=-999;
   public float overrideturn=-999,overridepitch=-999,overrideroll=-999;
   public float overridescale=-999,overridescalex=-999,overridescaley=-999,overridescalez=-999; 
   
   boolean delete=false;
   
   BaseObjectItem(){    
   }   
   
   /**
    * A missing attribute gives 0, except scale and its axes, which give 1, and the booleans, which
    * give false. Override fields are not read here and stay -999.
    */
   BaseObjectItem(Element objectitemxml) {           
      x=XML.getFloatAttribute(objectitemxml,"x",0);
      y=XML.getFloatAttribute(objectitemxml,"y",0);
      z=XML.getFloatAttribute(objectitemxml,"z",0);
      l=XML.getIntegerAttribute(objectitemxml,"level",0);
      
      randx=XML.getFloatAttribute(objectitemxml,"randx",0);
      randy=XML.getFloatAttribute(objectitemxml,"randy",0);
      randz=XML.getFloatAttribute(objectitemxml,"randz",0);
      
      xabs=XML.getFloatAttribute(objectitemxml,"xabs",0);
      yabs=XML.getFloatAttribute(objectitemxml,"yabs",0);
      zabs=XML.getFloatAttribute(objectitemxml,"zabs",0);
      
      turn=XML.getFloatAttribute(objectitemxml,"turn",0);
      pitch=XML.getFloatAttribute(objectitemxml,"pitch",0);
      roll=XML.getFloatAttribute(objectitemxml,"roll",0);
      
      randturn=XML.getFloatAttribute(objectitemxml,"randturn",0);
      
      normaltoground=XML.getBooleanAttribute(objectitemxml,"normaltoground",false);
      heightcalc=XML.getBooleanAttribute(objectitemxml,"heightcalc",false);
      
      scale=XML.getFloatAttribute(objectitemxml,"scale",1);
      scalex=XML.getFloatAttribute(objectitemxml,"scalex",1);
      scaley=XML.getFloatAttribute(objectitemxml,"scaley",1);
      scalez=XML.getFloatAttribute(objectitemxml,"scalez",1);
      randscale=XML.getFloatAttribute(objectitemxml,"randscale",0);    
      randscalex=XML.getFloatAttribute(objectitemxml,"randscalex",0);
      randscaley=XML.getFloatAttribute(objectitemxml,"randscaley",0);
      randscalez=XML.getFloatAttribute(objectitemxml,"randscalez",0);
   }
   
   /**
    * Updates the raw and logical coordinates together so that they stay consistent.
    */
   void setXY(float ax,float ay,float az,int al) {
      Vector3f rawpos=Space.getRawPosition(ax,ay,az,al,false);
      rawx=rawpos.x;rawy=rawpos.y;rawz=rawpos.z;
      x=ax;y=ay;z=az;l=al;
   }
   
   //sets only the raw position from a relative position
   void setRelXY(float x,float y,float z) {   
      // x, y, z and l are left unchanged.
      Vector3f rawpos=Space.getRawRelPosition(x,y,z);
      rawx=rawpos.x;rawy=rawpos.y;rawz=rawpos.z;
   }
}
