/*
 * Shows a modal dialog that asks the user to click a banner ad, with up to two link buttons and a
 * Skip button revealed after 10 seconds. While the dialog is up, turning and movement are blocked
 * and a ConnectionFakeMud connection is marked disconnected. dialog with bundle true posts an
 * "admob" message to the handler, which builds the dialog by calling dialog again with bundle
 * false. The handler also acts on "enable" (show the Skip button) and "hasexitedad" (show a toast
 * and start a 10 s countdown). execute must be polled to drive these timers, and initialise must
 * run first because it creates the handler.
 */
package com.evlalix;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdMob {
	/**
	 * A new AdView is created for each dialog, and the previous one is destroyed first.
	 */
	static AdView adView;
	
   static LinearLayout banner;
   static boolean ismainvisible=false; 
    
   /**
    * When false, initialise creates no handler, so dialog with bundle true and execute's message
    * branches have none to send to.
    */
   static boolean isenabled=true;
   
   static String id="YOUR_ADMOB_PUBLISHER_ID";
   
   /**
    * Created in initialise, so its messages are handled on the looper of the thread that called
    * initialise.
    */
   static Handler handler;
  
   /**
    * The time the dialog was built; set to -1 once execute reveals the Skip button.
    */
   static long displaydialogtick=-1;	   
   
   /**
    * Set by dialog; cleared by the Skip button or by execute when the dialog closes or the toast
    * countdown ends.
    */
   static boolean isshowing=false;
   
   /**
    * The time the "please wait" toast was shown; -1 means no countdown is running.
    */
   static long toasttick=-1;
      
   static Dialog dialog;
   
   /**
    * Holds the last button created, which after a build is always the Skip button, so "enable"
    * makes that one visible.
    */
   static Button button;

   static void initialise() {
      // Turning and movement are unlocked whether or not ads are enabled.
      You.canturn=true;
      Movement.canmove=true;
         
      if (isenabled) {
         handler = new Handler() {
	          @Override
	          public void handleMessage(Message msg) {	        	  
	              if (msg.getData().getString("type").equals("admob")) {
	                 dialog(msg.getData().getString("message"),msg.getData().getString("admessage1"),msg.getData().getString("adurl1"),msg.getData().getString("admessage2"),msg.getData().getString("adurl2"),0,false);
	              } else if (msg.getData().getString("type").equals("enable")) {
	            	  button.setVisibility(View.VISIBLE);
	              } else if (msg.getData().getString("type").equals("hasexitedad")) {
	            	  // Starting toasttick arms the 10 s countdown in execute that later restores
	            	  // the controls.
	            	  Toast.makeText(Misc.mContext, "Please wait while ads removed", 10).show();
	            	  toasttick=System.currentTimeMillis();
	              }
	          }
	      };			       
      }
      
	}
   
   /**
    * Toggles only between VISIBLE and GONE; a view that is INVISIBLE is left unchanged.
    */
   static void display(boolean visible) {
      if (adView!=null) {
         if (!visible) {
            if (adView.getVisibility()==View.VISIBLE) adView.setVisibility(View.GONE);
         } else {
            if (adView.getVisibility()==View.GONE) adView.setVisibility(View.VISIBLE);
         }
      }
   }
	
	/**
	 * Kept static so the click listeners open the URLs from the most recent dialog.
	 */
	static String adurl1,adurl2;
	/**
	 * The turn permission saved when a dialog opens, restored by reenable.
	 */
	static boolean tmpcanturn;
	
   static void dialog(String message,String admessage1,String adurl1,String admessage2,String adurl2,float delay,boolean bundle) {	      
      isshowing=true;
      toasttick=-1;
      
      // Posting makes the handler build the dialog later with bundle false. delay is in seconds,
      // so 2.7 waits 2700 ms.
      if (bundle) {
         //post to the handler so the dialog is built on its thread
         Message msg = new Message();
         Bundle b = new Bundle();
         b.putString("type","admob");
         b.putString("message",message);
         b.putString("admessage1",admessage1);
         b.putString("adurl1",adurl1);
         b.putString("admessage2",admessage2);
         b.putString("adurl2",adurl2);
         msg.setData(b);
         // A delay of 0 sends at once; otherwise the message is queued for the delay converted to
         // milliseconds.
         if (delay==0) {
            handler.sendMessage(msg);
         } else {
            handler.sendMessageDelayed(msg, (long)(delay*1000));                 
         }
      } else {
         AdMob.adurl1=adurl1;
         AdMob.adurl2=adurl2;
          
   	    dialog=new Dialog(Misc.mudclient3D);
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dialog.setCancelable(true);        
         
         LinearLayout dialoglayout = new LinearLayout(Misc.mudclient3D);
         dialoglayout.setOrientation(LinearLayout.VERTICAL);
         // The content column has a fixed width of 480 px and fills the height.
         dialog.addContentView(dialoglayout,new LinearLayout.LayoutParams(480, LinearLayout.LayoutParams.FILL_PARENT));
        
         // A null or empty message adds no text view.
         if (message!=null && !message.equals("")) {
            TextView text= new TextView(Misc.mudclient3D);
            if (Misc.isHTMLString(message)) {
               text.setText(Html.fromHtml(message));
            } else text.setText(message);  
            dialoglayout.addView(text);    
         }
             
         TextView text1 = new TextView(Misc.mudclient3D);
         text1.setText("Please help this independent developer");
         dialoglayout.addView(text1);
         
         // Reset for each dialog so that closing it early can trigger the toast once.
         donetoast=false;
         TextView text2= new TextView(Misc.mudclient3D);
         text2.setText("and click this ad:");
         dialoglayout.addView(text2);
         
         // Create the adView
         if (adView!=null) adView.destroy();
         adView=new AdView(Misc.mudclient3D,AdSize.BANNER,id);
         AdRequest adRequest = new AdRequest();
         banner=dialoglayout;
         banner.addView(adView);
                          
   	   adView.loadAd(adRequest);
              
         // Spacers: 15 px of blank space, a 2 px white line, then 11 px of blank space above the
         // link buttons.
         View ruler=new View (Misc.mudclient3D);
         ruler.setBackgroundColor(Color.TRANSPARENT);
         dialoglayout.addView(ruler,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 15));
            
         View ruler2=new View (Misc.mudclient3D);
         ruler2.setBackgroundColor(Color.WHITE);
         dialoglayout.addView(ruler2,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2));
            
         View ruler3=new View (Misc.mudclient3D);
         ruler3.setBackgroundColor(Color.TRANSPARENT);
         dialoglayout.addView(ruler3,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 11));
            
         LinearLayout linearLayout = new LinearLayout(Misc.mudclient3D);
         linearLayout.setOrientation(LinearLayout.HORIZONTAL);
         dialoglayout.addView(linearLayout);
        
         // admessage1 may be HTML; admessage2 is always set as plain text. Either button is
         // omitted when its text is null.
         if (admessage1!=null) {
            button = new Button(Misc.mudclient3D);
            if (Misc.isHTMLString(admessage1)) {
               button.setText(Html.fromHtml(admessage1));
            } else button.setText(admessage1);  
            button.setBackgroundColor(Color.parseColor("#222222"));  
            button.setTextColor(Color.parseColor("#8888ff"));
            linearLayout.addView(button);
            
            button.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                    Misc.displayurl(AdMob.adurl1,0,false);
              }});
         }
       
         if (admessage2!=null) {		    
            TextView text= new TextView(Misc.mudclient3D);
            text.setText("   ");
            linearLayout.addView(text);
            
            button = new Button(Misc.mudclient3D);
            button.setText(admessage2);
            button.setBackgroundColor(Color.parseColor("#222222"));  
            button.setTextColor(Color.parseColor("#FFFFFF"));
            linearLayout.addView(button);
            
            button.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  Misc.displayurl(AdMob.adurl2,0,false);
              }});
         }
         
         View ruler4=new View (Misc.mudclient3D);
         ruler4.setBackgroundColor(Color.TRANSPARENT);
         dialoglayout.addView(ruler4,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 11));
         
         button = new Button(Misc.mudclient3D); 
         button.setText("Skip");
         dialoglayout.addView(button);
         
         // The layout params exist only after addView, which is why the width of 100 is set here.
         ViewGroup.MarginLayoutParams llp = (ViewGroup.MarginLayoutParams)button.getLayoutParams();
         llp.width = 100;
         button.setLayoutParams(llp);
         
         //skip button stays hidden until enabled from execute
         button.setVisibility(View.GONE); 
         
         // The turn permission is saved before it is cleared so that reenable can restore it.
         if (Misc.connection instanceof ConnectionFakeMud) ((ConnectionFakeMud)Misc.connection).isConnected=false;
         tmpcanturn=You.canturn;
         You.canturn=false;
         Movement.canmove=false;
         // Starts the 10 s timer that execute checks before revealing Skip.
         displaydialogtick=System.currentTimeMillis();

         button.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#333333"), Color.parseColor("#000000")));
         button.setTextColor(Color.parseColor("#FFFFFF"));
         
         button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Only the connection flag is restored here; the controls were already restored by
               // execute when it revealed Skip.
               if (Misc.connection instanceof ConnectionFakeMud) ((ConnectionFakeMud)Misc.connection).isConnected=true;
               dialog.dismiss();
               isshowing=false;
            }});    
           
         dialog.show();
      }      
	}   
	
   /**
    * Shows the dialog with no message and no link buttons.
    */
   static void dialog(boolean bundle) {
      dialog(null,null,null,null,null,0,bundle);
   }  
   static boolean donetoast;
   
   static boolean isShowing() {
      return isshowing;
   }
   
	/**
	 * Turning goes back to its saved value, while movement is always re-enabled.
	 */
	static void reenable() {
	   You.canturn=tmpcanturn;
	   Movement.canmove=true;
	   if (Misc.connection!=null && Misc.connection instanceof ConnectionFakeMud) ((ConnectionFakeMud)Misc.connection).isConnected=true;	      
	}
   
   static void execute() {
   	// The toast countdown runs on its own: 10000 ms after the toast, the controls come back.
   	if (toasttick>0 && System.currentTimeMillis()-toasttick>10000) {
   		isshowing=false;
   		toasttick=-1;
   		reenable();
   	}
   	
   	// The dialog was closed after the Skip phase (displaydialogtick is -1), so only the flags are
   	// cleared.
   	if (dialog!=null && !dialog.isShowing() && displaydialogtick==-1) {
   		isshowing=false;
   		toasttick=-1;
   	} else if (dialog!=null && !dialog.isShowing() && (!(Misc.connection instanceof ConnectionFakeMud) || !((ConnectionFakeMud)Misc.connection).isConnected) && displaydialogtick>0 && !donetoast) {
   	   //dialog closed before the skip button was enabled
   	   donetoast=true;
  		   
         // Sent at most once per dialog because donetoast is now true; the handler shows the toast
         // and starts the countdown.
         Message msg = new Message();
         Bundle b = new Bundle();
         b.putString("type","hasexitedad");
         msg.setData(b);
         handler.sendMessage(msg);
   	} else if (displaydialogtick>0 && System.currentTimeMillis()-displaydialogtick>10000 && dialog!=null && dialog.isShowing()) {
         //after 10s show the skip button
         Message msg = new Message();
         Bundle b = new Bundle();
         b.putString("type","enable");
         msg.setData(b);
         handler.sendMessage(msg);
         
         // Controls come back as Skip is revealed, and setting displaydialogtick to -1 makes this
         // branch run only once.
         reenable(); 
         displaydialogtick=-1;
      }       
   }
}
