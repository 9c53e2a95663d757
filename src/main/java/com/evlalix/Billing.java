/*
 * Tracks in-app purchases. The constructor checks that an activity can open market links, reloads
 * the purchased list from a comma-separated preference, and creates the billing service, the
 * purchase observer and the database, then registers the observer. The activity lifecycle calls
 * onStart, onStop and onDestroy to register, unregister and release these objects. saveSettings
 * writes the list back in the same comma format. With no market, everything stays null, and
 * hasPurchased is true only for a null item.
 */
package com.evlalix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;

import com.evlalix.billing.BillingPurchaseObserver;
import com.evlalix.billing.BillingService;
import com.evlalix.billing.PurchaseDatabase;
import com.evlalix.billing.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class Billing {
   /**
    * BS_NONE means no market app, BS_HASMARKET means a market was found, and BS_SUPPORTED means
    * the service also reported billing support.
    */
   BillingState billingState=BillingState.BS_NONE;
   
   Handler mHandler;
   
   public BillingService mBillingService;
   
   public static String securityKey;
   
   public ArrayList<String> purchased;
   
   public BillingPurchaseObserver mBillingPurchaseObserver;
   public PurchaseDatabase mPurchaseDatabase;
   
   Billing() {
      //check that a market app is installed
      Intent marketCheckIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=dummy"));         
      PackageManager manager = Misc.mContext.getPackageManager();
       
      List<ResolveInfo> list =
                   manager.queryIntentActivities(
                        marketCheckIntent,
                       0);

      // Any installed activity that can handle the market URI counts as a market.
      if (list.size() > 0) {
         billingState=BillingState.BS_HASMARKET;
      } else {
         System.out.println("No market");
      }
      
      if (billingState==BillingState.BS_HASMARKET) {
      	purchased=new ArrayList<String>();
      	SharedPreferences prefs = Misc.mudclient3D.getPreferences(Context.MODE_PRIVATE);
      	// The preference is stored as "a,b,". split drops the trailing empty piece, and
      	// purchasedAdd ignores any other empty entries.
      	String purchaseedit=prefs.getString("purchased","");
            if (purchaseedit!=null && !purchaseedit.equals("")) {
               String[] purchasearr=purchaseedit.split(",");
               for (int i=0;i<purchasearr.length;i++) {
                  purchasedAdd(purchasearr[i]);
               }
            }
         
         mBillingService = new BillingService();
         mBillingService.setContext(Misc.mContext);
         
         mHandler=new Handler();
         
         mBillingPurchaseObserver = new BillingPurchaseObserver(mHandler);        
         mPurchaseDatabase = new PurchaseDatabase(Misc.mudclient3D);
                                    
         // Registered here, and again in onStart when the activity starts.
         ResponseHandler.register(mBillingPurchaseObserver);

         if (mBillingService.checkBillingSupported()) {
            billingState=BillingState.BS_SUPPORTED;
         }
      }
   }
   
   public void purchasedAdd(String arg) {
      // Null and empty items are ignored; duplicates are appended again.
      if (arg!=null && !arg.equals("")) {     	        	 
 	      System.out.println("add purchase"+arg);
 	      purchased.add(arg);
 	      
 	      // Reports each added item to the connection only while it is connected.
 	      if (Misc.connection!=null && Misc.connection.isConnected()) Misc.connection.billingPurchasedAdd(arg);
      }
   }
      
   public void purchasedRemove(String arg) {      
      SharedPreferences prefs = Misc.mudclient3D.getPreferences(Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = prefs.edit();
      edit.remove(arg);
      edit.commit();
             
      purchased.remove(arg);
   }
   
   public void purchasedClear() {
      SharedPreferences prefs = Misc.mudclient3D.getPreferences(Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = prefs.edit();
      edit.clear();
      edit.commit();
             
      purchased.clear();
   }
   
   public boolean hasPurchased(String arg) {
      // A null item means nothing is required and returns true. Under BS_NONE the list is null,
      // and the short-circuit keeps it from being read.
      return (arg==null || (billingState!=BillingState.BS_NONE && purchased.indexOf(arg)>=0));
   }
   
   public boolean hasPurchasedAnything() {
      return (billingState!=BillingState.BS_NONE && purchased.size()>0);
   }
   
   /**
    * A true result only means the purchase request was sent. Exceptions are logged and give false,
    * as does having no billing service.
    */
   boolean purchase(String item) {
      if (mBillingService!=null) {
         String mPayloadContents = null;
         try {
            if (mBillingService.checkBillingSupported()) { 
               System.out.println("billing support ");         
               if (mBillingService.requestPurchase(item, mPayloadContents)) {  
                  System.out.println("request "+item);
                  return true;
               }  
            }
         } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
         }
      }
      
      return false;
   }
   
   void saveSettings() {
      if (mBillingService!=null) {
         SharedPreferences prefs = Misc.mudclient3D.getPreferences(Context.MODE_PRIVATE);
   
         SharedPreferences.Editor edit = prefs.edit();
         
         // Each entry is followed by a comma, e.g. ["a","b"] gives "a,b,", which the constructor
         // splits back into a list.
         String purchasestr="";
         for (int i=0;i<Misc.billing.purchased.size();i++) {
            purchasestr+=Misc.billing.purchased.get(i)+",";
         }                 
         edit.putString("purchased",purchasestr);
      
         System.out.println("notcleared");
         edit.commit();
      }
   }
   
   void onStart() {
      if (mBillingService!=null)
        // Start listening for Android Market  responses
        ResponseHandler.register(mBillingPurchaseObserver);
   }
   
   void onStop() {
      if (mBillingService!=null)
         // Stop listening for Android Market  responses
         ResponseHandler.unregister(mBillingPurchaseObserver);
   }
   
   
   /**
    * mBillingService is null when no market was found, so there is nothing to close.
    */
   void onDestroy() {
      if (mBillingService!=null) {
         mPurchaseDatabase.close();	
         mBillingService.unbind();
      }
   }
}
