/*
 * Converts the camera position to GPS coordinates with a per-axis linear mapping between two
 * reference pairs and opens that spot in Google Maps; every other hook is inherited from the base
 * class.
 */
package com.evlalix;

import android.content.Intent;
import android.net.Uri;

public class GameLiberty extends GameBase
{

    /**
     * Example: on x, longitude changes by (-74.044655+74.047285)/(3.2+36.1), about 0.0000669
     * degrees per game unit, so game x 3.2 maps to -74.044655.
     */
    double referencegamex=3.2;
    double referencegamey=-0.28;
    double referencegpsx=-74.044655;
    double referencegpsy=40.689197;
    double referencegamex2=-36.1;
    double referencegamey2=33.8;
    double referencegpsx2=-74.047285;
    double referencegpsy2=40.690978;

    float[] XYtoGPS(double gamex,double gamey)
    {
        double mx=(referencegpsx-referencegpsx2)/(referencegamex-referencegamex2);
        float gpsx=(float)((gamex-referencegamex)*mx+referencegpsx);
        double my=(referencegpsy-referencegpsy2)/(referencegamey-referencegamey2);
        float gpsy=(float)((gamey-referencegamey)*my+referencegpsy);
        return new float[]{gpsx,gpsy};
    }


    void googleMapShow()
    {
        super.googleMapShow();
		float[] newpos=XYtoGPS(Camera.mudx,Camera.mudy);

		// The ll parameter takes latitude before longitude, hence newpos[1] comes first.
		Intent intent=new Intent("android.intent.action.VIEW",Uri.parse("http://maps.google.com/?ll="+newpos[1]+","+newpos[0]+"&t=h&z=19"));
		intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
		Misc.mudclient3D.startActivity(intent);
    }

    void execute(boolean tick)
    {
        super.execute(tick);
	}
}
