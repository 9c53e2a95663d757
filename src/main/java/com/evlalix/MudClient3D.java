/*
 * Main activity of a configurable 3D client that joins parsed XML configuration, an OpenGL view,
 * sound, maps, ads and a server connection through static fields on Misc. onCreate parses
 * config.xml and builds the window and early subsystems. It starts a timer that calls
 * execute(true) every GUI.timer ms. The first onResume posts startRenderer after a delay;
 * startRenderer builds the world, creates Misc.game and Misc.handler, and wires the buttons. Until
 * Misc.handler and Misc.game exist, execute does nothing. After that each tick is handed to the UI
 * thread, where the subsystems run and a small connection state machine advances.
 */
package com.evlalix;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.opengl.GLSurfaceView.GLWrapper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.evlalix.MenuList.MenuType;
import com.evlalix.zombie.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Acts as its own touch, gesture, double-tap and dialog key listener. Touch and key input goes to
 * Movement at once, and to Misc.game only after the game's second initialisation has run.
 */
public class MudClient3D extends Activity implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, DialogInterface.OnKeyListener
{
	/**
	 * Stays null when the layout has no view named mView, and Misc.renderer then stays null too,
	 * so later renderer-dependent steps are skipped.
	 */
	GLSurfaceView mView;
	private GestureDetector gestureDetector;
    private Button btCommand;
    public ImageButton btConnect;
    EditText edCommunication;
    EditText edCommunicate2;
    TextView mWait;
    ImageView splashimg;
	boolean wasLoading=false;
	/**
	 * Set by the first onResume so startRenderer is scheduled only once for this activity
	 * instance.
	 */
	boolean resuming=false;
	/**
	 * True from onPause until the next onResume; execute skips all work while it is set.
	 */
	boolean idle=false;
    /**
     * Set when the configuration dialog opens; execute calls Misc.game.configclose() once that
     * dialog is no longer showing, then clears it.
     */
    boolean bConfigOpen=false;
    /**
     * Most recently opened dialog, shared by every button that opens one; the handlers close it
     * through Misc.mudclient3D.dialog, so opening a new dialog replaces this reference.
     */
    Dialog dialog;
    BitmapDrawable bitmapDrawable;
    LinearLayout rootlayout;
    /**
     * Time of the last key press that passed the movement rate limit in onKeyDown; -1 until then.
     */
    long lastkeypress=-1;
    Timer myTimer;
	
    Animation animation;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	try
    	{
    		// The XML instance is discarded; its constructor is what makes the parsed documents
    		// readable through XML's static fields used below. A parse failure is only logged, and
    		// the later steps then read whatever those fields hold.
    		String configxml="config.xml";
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        new XML(db.parse(Resource.getResourceAsStream(configxml)));
    	}
    	catch (Exception e)
		{
	        e.printStackTrace();
	        System.err.println("Error: " + e.getMessage());
		}
    	
    	new GUI(XML.formxml);
    	Misc.storyBoards=new StoryBoards(XML.storyboardsxml);
        Misc.settings=getSharedPreferences("MudClient3D", 0);

        // With no saved preference, fullscreen is the default only when the config gives no window
        // title.
        boolean fullscreen=Misc.settings.getBoolean("fullscreen", GUI.title==null || GUI.title.equals(""));
        if (fullscreen) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Window features have to be requested before content is set, so the title choice is made
        // here, before super.onCreate and setContentView.
        if (GUI.title!=null && !GUI.title.equals(""))
	        setTitle(GUI.title);
	    else requestWindowFeature(Window.FEATURE_NO_TITLE);

    	super.onCreate(savedInstanceState);
        System.out.println("oncreate");
        
        myTimer = new Timer();
        // The timer thread only posts an execute message, so the real work runs on the UI thread
        // through Misc.handler. The first run is immediate but does nothing until startRenderer
        // has created the handler and the game.
        myTimer.schedule(new TimerTask() { @Override public void run() { execute(true); }}, 0, GUI.timer);
	    setContentView(R.layout.main);
	    // Both flags are fixed here, so the 3-second fade-in branch is the one taken; the flash
	    // branch would be 100 ms repeated 30 more times.
	    boolean alphaanimationflash=false;
	    boolean alphaanimation=true;
        splashimg=(ImageView) findViewById(R.id.splashimage);
        
	    if (alphaanimationflash)
	    {
		    AnimationSet  set = new AnimationSet(true);
		    animation = new AlphaAnimation(0.0f, 1.0f);
		    animation.setDuration(100);
		    animation.setRepeatCount(30);
		    set.addAnimation(animation);
		    splashimg.setAnimation(set);
	    }
	    else
	    if (alphaanimation)
	    {
		    AnimationSet  set = new AnimationSet(true);
		    animation = new AlphaAnimation(0.0f, 1.0f);
		    animation.setDuration(3000);
		    set.addAnimation(animation);
		    splashimg.setAnimation(set);
	    }
        // Formats with at most three decimals and a '.' separator whatever the locale, e.g.
        // 1.23456 gives "1.235" and 2.0 gives "2".
        Misc.fmt = new DecimalFormat("0.###");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        Misc.fmt.setDecimalFormatSymbols(symbols);
        Misc.mudclient3D=this;
        Misc.mContext=getApplication();

        // A positive id means the layout has a view with that name; otherwise no GL view or
        // renderer is set up.
        int view=Resource.getResourceIdentifier("id", "mView");
        if (view>0)
        {
	        mView = (GLSurfaceView)findViewById(view);
	        // Every GL interface the view creates is wrapped in MatrixTrackingGL before the
	        // renderer sees it.
	        mView.setGLWrapper(new GLWrapper() {
			public GL wrap(GL gl) {
				return new MatrixTrackingGL(gl);
			}});
	        Misc.renderer=new Renderer();
	        Renderer.ortho=XML.getBooleanAttribute(XML.configxml, "ortho", false);
	        mView.setRenderer(Misc.renderer);
	        mView.setClickable(true);
	        mView.setLongClickable(true);
	        mView.setOnTouchListener(this);
        }
        
        int wait=Resource.getResourceIdentifier("id", "mWait");
        if (wait>0)
        {
	        mWait=(TextView)findViewById(wait);
	        // Display metrics are filled only when the layout has the wait label.
	        Misc.metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(Misc.metrics);
        }

        Misc.musics=new Musics(XML.musicsxml);
        Misc.sounds=new Sounds(XML.soundsxml);
		Billing.securityKey=null;
		Misc.billing=new Billing();

		Misc.maps=new Maps(XML.mapsxml);

		// Initialisation runs only after all three collections are built.
		Misc.musics.initialise();
        Misc.sounds.initialise();
        Misc.maps.initialise();
        GPS.initialise();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
		// Misc.game is created in startRenderer, so the options menu depends on that having run.
		return Misc.game.onCreateOptionsMenu(menu);
    }
    
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return Misc.game.onOptionsItemSelected(item);
  }

    /**
     * Runs once, posted from the first onResume after GUI.onresumetime ms. It builds the world
     * from the parsed XML, restores the saved player position, creates Misc.game by name, wires
     * the on-screen controls, creates the message handler and finally hides the splash layout.
     */
    public void startRenderer()
    {
    	// When the named image is not found, bitmapDrawable stays null and the root layout gets no
    	// background.
    	if (GUI.backgroundimage!=null)
    	{
	        int backgroundid = Resource.getResourceIdentifier("drawable", GUI.backgroundimage);
	        if (backgroundid>0)
	        {
		        Bitmap bmp;
		        bmp=BitmapFactory.decodeResource(getResources(), backgroundid);
		        bitmapDrawable = new BitmapDrawable(bmp);
		        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT , Shader.TileMode.REPEAT);
	        }
    	}
        rootlayout=(LinearLayout) findViewById(R.id.rootlayout);
        rootlayout.setBackgroundDrawable(bitmapDrawable);
        
        // Live objects from any earlier setup are dropped before textures and objects are rebuilt.
        if (Misc.renderer!=null) Renderer.objectsLive.clear();
		Misc.textures=new TextureList(XML.texturelistxml);

        Misc.start=System.currentTimeMillis();
        new MudStrings(XML.mudstringsxml);
        new Space(XML.spacexml);
        new Movement(XML.movementxml);
        new Camera(XML.cameraxml);
        new Weather(XML.weatherxml);
        new You(XML.youxml);
        new Mob(XML.mobxml);
        Misc.loading=new Loading();
        Misc.lights=new Lights(XML.lightsxml);
        // Lighting is forced off for devices whose manufacturer string contains one particular
        // name, case-insensitively.
        if (Build.MANUFACTURER.toLowerCase().indexOf("acer")>=0) Misc.lights.lightmode=LightMode.LM_OFF;
        Misc.effects=new Effects(XML.effectsxml);
        Misc.objectList=new ObjectList(XML.objectlistxml);
        Misc.skeletons=new Skeletons(XML.skeletonsxml);
        Misc.actorAnimations=new ActorAnimations(XML.actoranimationsxml);
        Misc.actions=new Actions(XML.actionsxml);
        Misc.menus=new Menus(XML.menusxml);
        Misc.stats=new Stats(XML.statsxml);
        Misc.fonts=new Fonts(XML.fontsxml);
        // The lines below read Misc.connection, so it has to be set by this point.
        Connection.initialise();
        
        int layoutq=Resource.getResourceIdentifier("id", "linearLayoutq");
        if (layoutq>0)
        {
		    LinearLayout layout=(LinearLayout)findViewById(layoutq);
	        // With connect-on-start the command area is hidden, because input then goes through
	        // the communicate box instead.
	        if (Misc.connection.connectonstart) layout.setVisibility(View.GONE);
	        else layout.setVisibility(View.VISIBLE);
        }
        
	    LinearLayout layout=(LinearLayout)findViewById(R.id.linearLayout2);
        Misc.menus.layout=layout;
        
	    LinearLayout layout3=(LinearLayout)findViewById(R.id.linearLayoutDialog);
        Misc.menus.dialoglayout=layout3;
        
        if (Misc.renderer!=null)
        {
        	// Parent maps exist only with a renderer; execute checks the renderer before using
        	// them.
        	Misc.parentMaps=new ParentMaps(XML.parentmapsxml);
        	Misc.parentMaps.createStaticPositions();
        }

        // Only the first LOCATION element is used; a missing x or y attribute reads as 0.
        NodeList locations=XML.locationsxml.getElementsByTagName("LOCATION");
        if (locations!=null && locations.getLength()>0)
        {
	        Element location=(Element)locations.item(0);
	        Camera.startx=XML.getFloatAttribute(location,"x",0);
	        Camera.starty=XML.getFloatAttribute(location,"y",0);
        }

        // A saved position wins if either coordinate is non-zero. A saved (0,0) counts as no saved
        // position and falls back to the configured start; the level is restored only together
        // with a saved position.
        if (Misc.settings.getFloat("x",0)!=0 || Misc.settings.getFloat("y",0)!=0)
        {
	        Room.level=Misc.settings.getInt("l", 0);
	        You.setXY(Misc.settings.getFloat("x", 0), Misc.settings.getFloat("y", 0), 0, -1);
        }
        else
        if (locations!=null && locations.getLength()>0) You.setXY(Camera.startx,
           Camera.starty, 0, -1);
        
        // The turn is restored even when the position came from the start location.
        You.setTurn(Misc.settings.getFloat("turn", 0));
	    
        gestureDetector = new GestureDetector(this);
	    gestureDetector.setOnDoubleTapListener(this);

	    int command=Resource.getResourceIdentifier("id", "btCommand");
	    if (command>0)
	    {
	    	btCommand=(Button)findViewById(command);
	        if (Misc.connection.connectonstart) btCommand.setVisibility(View.GONE);
	        else
		    btCommand.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {
		        	// The box may hold several commands joined by "<br>", e.g. "look<br>north"
		        	// runs "look" and then "north". The full text is saved after each one.
		        	String[] commands=edCommunication.getText().toString().split("<br>");
		        	for (int i=0; i<commands.length;i++)
		        	{
		        		Command.doCommand(commands[i]);
			            SharedPreferences.Editor editor = Misc.settings.edit();
			            editor.putString("communication", edCommunication.getText().toString());
			            editor.commit();
		        	}
		    	}});
	    }
        
        // The game class is looked up as com.evlalix.Game plus the config name, for example name
        // "Zombie" gives com.evlalix.GameZombie. It must extend GameBase and have a public
        // no-argument constructor. On failure the error is only printed and Misc.game is left as
        // it was.
        String name=XML.configxml.getAttribute("name");
        if (name!=null && !name.equals(""))
        {
	    	try
	    	{
	    		Class<?> c = Class.forName("com.evlalix.Game"+name);
	    		Misc.game=(GameBase)c.newInstance();
	    	}
	    	catch (Exception e)
	    	{
	            System.err.println("GameBase Error: " + e.getMessage());
	    	}
        }
        else Misc.game=new GameBase();
        
	    // The game gets onResume right after creation, because the activity's own first onResume
	    // ran before the game existed.
	    Misc.game.onResume();

        int communicate=Resource.getResourceIdentifier("id", "edCommunicate");
        if (communicate>0)
        {
	        edCommunication=(EditText)findViewById(communicate);
	        // Offline, the last saved text is restored into the box; with connect-on-start the box
	        // is instead limited to 50 characters.
	        if (!Misc.connection.connectonstart) edCommunication.setText(Misc.settings.getString("communication", ""));
	        else
	        {
	        	final int maxLength=50;
	        	InputFilter[] fArray=new InputFilter[1];
	        	fArray[0] = new InputFilter.LengthFilter(maxLength);
	        	edCommunication.setFilters(fArray);
	        }
	        
	        // Only the Enter key-down is consumed and sends; every other key goes on to the
	        // EditText.
	        edCommunication.setOnKeyListener(new OnKeyListener() {
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
	                   (keyCode == KeyEvent.KEYCODE_ENTER))
	                {
	                    // Perform action on Enter key press
	                	edCommunicateSend();
	                    return true;
	                }
	                return false;
	            }
	        });
        }
        
        int connect=Resource.getResourceIdentifier("id", "btConnect");
        if (connect>0)
        {
	        btConnect=(ImageButton) findViewById(connect);

	        // The connect button is hidden for builds that are not online, but its listener is
	        // still installed.
	        if (!ConnectionBase.online) btConnect.setVisibility(View.GONE);
	        btConnect.setOnClickListener(new OnClickListener()
	        {
	        	public void onClick(View v)
	        	{
	        		// Toggle. If a real connection is up, it is dropped and showDisconnected
	        		// switches to the offline connection. If the offline connection is up, it is
	        		// replaced by a real Connection from the config and the icon shows connecting.
	        		// If nothing is connected, nothing happens here.
	        		if (Misc.connection!=null && !(Misc.connection instanceof ConnectionFakeMud) && Misc.connection.isConnected())
	        		{
	        			{
	        				disconnect();
	        				showDisconnected(false);
	        			}
	        		}
	        		else
	        		if (Misc.connection!=null && Misc.connection instanceof ConnectionFakeMud)
	        		{
	    				if (Misc.connection.isConnected())
	        			{
	        				disconnect();
	        				Misc.connection=new Connection(XML.connectionxml);
	        		        btConnect.setImageResource(R.drawable.connecting);
	        			}
	    				else showDisconnected(false);
	    				// True when the swap above left a real Connection in place; connect() then
	    				// resets the state machine so execute opens it on the next ticks.
	    				if (!(Misc.connection instanceof ConnectionFakeMud)) connect();
	        		}
	        	}
	        });
        }

        int map=Resource.getResourceIdentifier("id", "btMap");
        if (map>0)
        {
	        ImageButton btMap=(ImageButton) findViewById(map);
	        // The map button works only when at least one map is configured; otherwise it is
	        // hidden.
	        if (Misc.maps.size()>0)
		        btMap.setOnClickListener(new OnClickListener()
		        {
		        	public void onClick(View v)
		        	{
		        		Misc.maps.setVisible(!Misc.maps.visible);
		        		if (Misc.connection!=null) Misc.connection.mapShow();
		        		showCommunicate(false, true);
		        	}
		        });
	        else btMap.setVisibility(View.GONE);
        }

        communicate=Resource.getResourceIdentifier("id", "btCommunicate");
        if (communicate>0)
        {
	        ImageButton btCommunicate=(ImageButton) findViewById(communicate);
        	btCommunicate.setOnClickListener(new OnClickListener()
	        {
	        	public void onClick(View v)
	        	{
	        		Misc.maps.setVisible(false);
	        		// Builds the say dialog in code: a prompt, a 50-character field, and Send and
	        		// Cancel buttons, 500 px wide.
	        		dialog=new Dialog(MudClient3D.this);
	                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	                
	        		dialog.setCancelable(true);
	        		LinearLayout dialoglayout=new LinearLayout(Misc.mudclient3D);
			        dialoglayout.setOrientation(LinearLayout.VERTICAL);
        		    dialog.addContentView(dialoglayout, new LayoutParams(500, LayoutParams.FILL_PARENT));
        		    
        		    TextView text=new TextView(Misc.mudclient3D);
        		    text.setText("Enter what you want to say:");
        		    dialoglayout.addView(text);
        		    
			        edCommunicate2=new EditText(Misc.mudclient3D); 
        		    dialoglayout.addView(edCommunicate2);
			        
		        	final int maxLength=50;
		        	InputFilter[] fArray=new InputFilter[1];
		        	fArray[0] = new InputFilter.LengthFilter(maxLength);
		        	edCommunicate2.setFilters(fArray);

        	        edCommunicate2.setOnKeyListener(new OnKeyListener() {
        	            public boolean onKey(View v, int keyCode, KeyEvent event) {
        	                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
        	                   (keyCode == KeyEvent.KEYCODE_ENTER))
        	                {
        	                    // Perform action on Enter key press
        	                	edCommunicateSend();
        	                	// Closes through the shared field, which is this dialog unless
        	                	// another one was opened since.
        	                	Misc.mudclient3D.dialog.dismiss();
        	                    return true;
        	                }
        	                return false;
        	            }
        	        });

			        LinearLayout linearLayout=new LinearLayout(Misc.mudclient3D);
			        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        		    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        		    dialoglayout.addView(linearLayout);

        		    Button button=new Button(Misc.mudclient3D);
        		    button.setText("Send");
        		    linearLayout.addView(button);

        		    button.setOnClickListener(new OnClickListener()
	        		{
	        			public void onClick(View v)
	        			{
	        				edCommunicateSend();
	        				Misc.mudclient3D.dialog.dismiss();
	        			}
	        		});
	        		
        		    Button buttoncancel=new Button(Misc.mudclient3D);
        		    buttoncancel.setText("Cancel");
        		    linearLayout.addView(buttoncancel);

	        		buttoncancel.setOnClickListener(new OnClickListener()
	        		{
	        			public void onClick(View v)
	        			{
	        				Misc.mudclient3D.dialog.dismiss();
	        			}
	        		});

	                dialog.show();
	        	}
	        });
        }

        int shout=Resource.getResourceIdentifier("id", "btShout");
        if (shout>0)
        {
	        ImageButton btShout=(ImageButton) findViewById(shout);
	        btShout.setOnClickListener(new OnClickListener()
	        {
	        	public void onClick(View v)
	        	{
	        		edCommunicateSend();
	        	}
	        });
        }
        
        AdMob.initialise();
		int banner=Resource.getResourceIdentifier("id", "banner");
		// The main banner is added only when nothing has been purchased, ads are set to show on
		// the main screen and the layout has a banner slot.
		if (Misc.billing!=null && !Misc.billing.hasPurchasedAnything() && AdMob.ismainvisible && banner>0)
		{
	        AdMob.adView = new AdView(this, AdSize.BANNER, AdMob.id);
	        AdRequest adRequest = new AdRequest();
	        AdMob.banner = (LinearLayout)findViewById(banner);
	        AdMob.banner.addView(AdMob.adView);
	        AdMob.adView.loadAd(adRequest);
		}
		
        // Created on the UI thread, because startRenderer runs from a Handler post, so every
        // message is handled there. Each message needs a "type" string. Each branch calls its
        // target with the bundle flag false so the work is done directly instead of being posted
        // again.
        Misc.handler=new Handler()
    	{
    		@Override public void handleMessage(final Message msg)
    		{
				if (msg.getData().getString("type").equals("displayurl"))
					Misc.displayurl(msg.getData().getString("url"), 0, false);
				else
				if (msg.getData().getString("type").equals("showcommunicate"))
					showCommunicate(msg.getData().getBoolean("visible"), false);
				else
				if (msg.getData().getString("type").equals("GPSFound"))
					GPS.gpsButton(!msg.getData().getBoolean("found"), false);
				else
				if (msg.getData().getString("type").equals("heyzapvisible"))
					Heyzap.visible(msg.getData().getBoolean("visible"), false);
				else
				if (msg.getData().getString("type").equals("execute"))
					execute(false);
				else
				if (msg.getData().getString("type").equals("showdisconnected"))
					showDisconnected(false);
				else
				if (msg.getData().getString("type").equals("map"))
					Misc.maps.setXY(msg.getData().getFloat("x"), msg.getData().getFloat("y"), msg.getData().getBoolean("force"), false);
				else
				if (msg.getData().getString("type").equals("lightasbolute"))
				{
		        	Info.caption="Light Flickering";
		        	Info.lines="On different Androids light behaviour can vary.\n"
		    					+"If the light changes rapidly as you move you can\n"
		        				+"switch over to a different lighting mode.\n"
		        				+"You can change it in the config section option\n"
		        				+"with the spanner bottom right.\n";
		        	Info.sendcaption="Ok";
		        	Info.quitcaption=null;
		        	Info.show(false);
				}
				else
				if (msg.getData().getString("type").equals("menufocus"))
				{
	        		if (Misc.menus.focusbutton!=null)
	        			Misc.menus.focusbutton.requestFocus();
				}
				else
				if (msg.getData().getString("type").equals("info"))
				{
					if (msg.getData().getBoolean("show")) Info.show(false);
				}
				else
				if (msg.getData().getString("type").equals("menu"))
				{
					if (msg.getData().getBoolean("delete"))
					{
						Misc.menus.deleteGenerated(msg.getData().getString("name"), false);
					}
					else
					if (msg.getData().getBoolean("clearroom"))
					{
						Misc.menus.clearRoom(false);
					}
					else
					{
						// Any menutype other than "generated" gives MT_GENERATED_ALWAYS.
						MenuList.MenuType menuType=MenuType.MT_GENERATED_ALWAYS;
						if (msg.getData().getString("menutype").equals("generated")) menuType=MenuType.MT_GENERATED;
						Misc.menus.addGenerated(msg.getData().getString("name"), msg.getData().getString("caption"), msg.getData().getString("action"),
							msg.getData().getString("fontcolor"), msg.getData().getString("fontname"), msg.getData().getInt("fontsize"),
							msg.getData().getString("labelicon"), menuType, msg.getData().getBoolean("add"), false);
					}
				}
				else
				if (msg.getData().getString("type").equals("story"))
				{
					if (msg.getData().getBoolean("disable"))
						Misc.storyBoards.disable(false);
					else
						Misc.storyBoards.enable(msg.getData().getString("name"), msg.getData().getString("caption"), false);
				}
				else
				if (msg.getData().getString("type").equals("wait"))
				{
					// Any value other than "visible" makes the wait label INVISIBLE, so it keeps
					// its space in the layout.
					if (msg.getData().getString("visibility").equals("visible"))
						mWait.setVisibility(View.VISIBLE);
					else mWait.setVisibility(View.INVISIBLE);
				}
			}
    	};
    	
        int rel=Resource.getResourceIdentifier("id", "relativeLayout1");
        if (rel>0)
        {
	        RelativeLayout rellayout=(RelativeLayout) findViewById(rel);
	        rellayout.setVisibility(View.VISIBLE);

	        // Connect-on-start simulates a press of the connect button and widens the relative
	        // layout with weight 2. btConnect and btCommand are used without checks, so both must
	        // exist in that layout.
	        if (Misc.connection.connectonstart)
	        {
	        	btConnect.performClick();
		        btCommand.setVisibility(View.GONE);
		        
		        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, 2.0f);
		        rellayout.setLayoutParams(params);
	        }
        }
        
	    ImageButton imagebutton=(ImageButton)findViewById(R.id.imageButton1);
	    imagebutton.setFocusable(false);

        // Opens the about dialog with version, link and disclaimer. When nothing has been
        // purchased it also moves the ad banner into the dialog's own slot.
        imagebutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog=new Dialog(MudClient3D.this);
                if (!(GUI.title==null || GUI.title.equals("")) && GUI.showtitle)
                	dialog.setTitle(GUI.title);
                else
                	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            	dialog.setContentView(R.layout.skinhatdialog);
                dialog.setCancelable(true);
                System.out.println("dddvvv"+Misc.billing);
                if (Misc.billing==null || (Misc.billing!=null && !Misc.billing.hasPurchasedAnything()))
                {
                	int bannerconfig=Resource.getResourceIdentifier("id", "bannerconfig");
                	if (bannerconfig>0)
                	{
	 			        // The previous ad view is destroyed only when the banner already points at
	 			        // this dialog's slot, i.e. the dialog was opened before.
	 			        if (AdMob.adView!=null && AdMob.banner!=null && AdMob.banner.getId()==bannerconfig) AdMob.adView.destroy();
	 			        AdMob.adView = new AdView(MudClient3D.this, AdSize.BANNER, AdMob.id);
	 			        AdRequest adRequest = new AdRequest();
	 			        AdMob.banner = (LinearLayout)dialog.findViewById(bannerconfig);
	 			        AdMob.banner.addView(AdMob.adView);
	 			        AdMob.adView.loadAd(adRequest);
				  }
                }

                TextView skinhaturl=(TextView)dialog.findViewById(R.id.skinhaturl);
                // The link target depends on the game name: one name gets a fixed partner address.
                // Otherwise a base address is followed by the menus' url, or by the game name when
                // that url is empty.
                if (Misc.getName().equals("temple"))
                    Misc.url="http://partner.example";
                else
                {
	                Misc.url="http://www.games.example/android/";
	                if (Misc.menus.url==null || Misc.menus.url.equals(""))
	                	Misc.url+=Misc.getName();
	                else
	                	Misc.url+=Misc.menus.url;
                }
                // A failed version lookup is only logged and the version label keeps its layout
                // text.
                try
                {
                	PackageInfo pInfo;
                        pInfo = Misc.mContext.getPackageManager().getPackageInfo(Misc.mContext.getPackageName(), 0);
                	TextView lbversion=(TextView)dialog.findViewById(R.id.lbversion);
                	lbversion.setText("Version: "+pInfo.versionName);
                }
                catch (Exception e)
                {
                        System.err.println("Error: " + e.getMessage());
                }
                skinhaturl.setText(Html.fromHtml("URL: <a href=\""+Misc.url+"\">games.example</a>"));
                skinhaturl.setLinksClickable(true);
                skinhaturl.setMovementMethod(LinkMovementMethod.getInstance());

                TextView skinhatdisclaimer=(TextView)dialog.findViewById(R.id.skinhatdisclaimer);
                skinhatdisclaimer.setText("Disclaimer: "+GUI.title+" is provided by\nExample Games without warranty");
                
                ImageButton buttonskinhaturl=(ImageButton)dialog.findViewById(R.id.buttonskinhaturl);

                // The game hook runs before the dialog is shown.
                Misc.game.skinhaturlopen();

                dialog.show();

                buttonskinhaturl.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Misc.displayurl(Misc.url, 0, false);
                    }
                });

			    Button buttoni=(Button)dialog.findViewById(R.id.button2);
		        buttoni.setOnClickListener(new OnClickListener() {
		            public void onClick(View v) {
		            	Misc.mudclient3D.dialog.dismiss();
		            }});

            }});

        int config=Resource.getResourceIdentifier("id", "imageButton2");
        if (config>0)
        {
	        ImageButton imagebutton1=(ImageButton)findViewById(config);
		    imagebutton1.setFocusable(false);
	        // Opens the configuration dialog: the checkboxes start from the current state, and
	        // only the dialog's button applies them.
	        imagebutton1.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	bConfigOpen=true;
	            	dialog=new Dialog(MudClient3D.this);
		            dialog.setContentView(R.layout.configdialog);
		            dialog.setTitle("Configuration");

		            dialog.setCancelable(true);
		            
		            CheckBox cbrestart=(CheckBox)dialog.findViewById(R.id.cbrestart);
		            cbrestart.setText(GUI.configresettext);

		            TextView view=(TextView)dialog.findViewById(R.id.textView1);
		            
        	        CheckBox cbmute=(CheckBox)dialog.findViewById(R.id.cbmute);
        	         cbmute.setChecked(Misc.sounds.masterVolume>0);
        	        
		            int arrows=Resource.getResourceIdentifier("id", "cbarrows");
		            if (arrows>0)
		            {
	        	        CheckBox cbarrows=(CheckBox)dialog.findViewById(arrows);
	        	         cbarrows.setChecked(Movement.arrowsvisible);
		            }

		            CheckBox cbfullscreen=(CheckBox)dialog.findViewById(R.id.cbfullscreen);
		            boolean fullscreen=isFullScreen();
	        	         cbfullscreen.setChecked(fullscreen);

		            int orientation=Resource.getResourceIdentifier("id", "cborientation");
		            if (orientation>0)
		            {
	        	        CheckBox cborienation=(CheckBox)dialog.findViewById(orientation);
	        	         cborienation.setChecked(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT);
		            }
		            
		            Misc.game.configopen();
				    Button buttoni=(Button)dialog.findViewById(R.id.button1);
			        buttoni.setOnClickListener(new OnClickListener() {
			            public void onClick(View v) {
			            	CheckBox cbmute=(CheckBox)Misc.mudclient3D.dialog.findViewById(R.id.cbmute);
		            		// A checked box sets master volume 1 and an unchecked one 0, matching
		            		// the initial check of masterVolume>0.
		            		if (cbmute.isChecked()) Misc.sounds.setMasterVolume(1); else Misc.sounds.setMasterVolume(0);
				            // The dialog is dismissed first; the remaining checkboxes are still
				            // read from it afterwards.
				            Misc.mudclient3D.dialog.dismiss();

				            int arrows=Resource.getResourceIdentifier("id", "cbarrows");
				            if (arrows>0)
				            {
			        	        CheckBox cbarrows=(CheckBox)Misc.mudclient3D.dialog.findViewById(arrows);
		            			Movement.setArrows(cbarrows.isChecked());
				            }

			            	CheckBox cbrestart=(CheckBox)Misc.mudclient3D.dialog.findViewById(R.id.cbrestart);
		            		// Restart resets the game. When connected, a real connection first
		            		// goes through disconnect and showDisconnected; then whatever
		            		// Misc.connection is at that point is disconnected, reset and
		            		// connected again.
		            		if (cbrestart.isChecked())
		            		{
		            			Misc.game.reset();
		            			if (Misc.connection.isConnected())
		            			{
		            				if (!(Misc.connection instanceof ConnectionFakeMud))
		            				{
		            					disconnect();
		            					showDisconnected(false);
		            				}
		            				Misc.connection.disconnect();
		            				Misc.connection.reset();
		            				Misc.connection.connect();
		            			}
		            		}

			            	int orientation=Resource.getResourceIdentifier("id", "cborientation");
				            if (orientation>0)
				            {
			        	        CheckBox cborientation=(CheckBox)Misc.mudclient3D.dialog.findViewById(orientation);
			        	        // Checked means portrait and unchecked landscape.
			        	        if (cborientation.isChecked())
			        	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			        	        else
			        	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				            }
				            
			            	CheckBox cbfullscreen=(CheckBox)dialog.findViewById(R.id.cbfullscreen);
			            	// Fullscreen is set or cleared on the same window flag that
			            	// isFullScreen reads and onPause saves.
			            	if (cbfullscreen.isChecked()) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		            		else
		            		{
		            			WindowManager.LayoutParams attrs = getWindow().getAttributes();
		            			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;

		            			getWindow().setAttributes(attrs);
		            		}
			            }});

		           dialog.show();
	            }});
        }
        
		// getResourceIdentifier may find nothing; findViewById then returns null and the player
		// button is skipped.
		ImageButton playerbutton=(ImageButton)findViewById(Resource.getResourceIdentifier("id", "btPlayer"));
		if (playerbutton!=null)
	    {
	    	playerbutton.setFocusable(false);
	    	playerbutton.setOnClickListener(new OnClickListener() {
	    		public void onClick(View v) {
	    			Misc.game.setPlayer();
	        }});
	    }
        
        ImageButton btGPS=(ImageButton)findViewById(Resource.getResourceIdentifier("id", "btGPS"));
        if (btGPS!=null)
	    {
	    	btGPS.setFocusable(false);
	    	btGPS.setOnClickListener(new OnClickListener() {
	    		public void onClick(View v) {
	    			// Each press flips GPS between enabled and disabled.
	    			if (!GPS.enabled)
	    				GPS.enable(true);
	    			else GPS.enable(false);
	        }});
	    }

	    Heyzap.initialise();

	    // The splash is hidden only after all setup above has finished.
	    RelativeLayout relativeLayoutsplash=(RelativeLayout)findViewById(R.id.relativeLayoutsplash);
	    relativeLayoutsplash.setVisibility(View.GONE);
        
        Misc.game.initialise();
        // The GL view is shown only after the game's first initialisation.
        if (Misc.renderer!=null)
	        mView.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the live window flag, so it also reflects changes made in the configuration dialog.
     */
    boolean isFullScreen ()
    {
    	return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * With bundle true it only posts a message, so callers off the UI thread have the handler do
     * the work. Otherwise it shows or hides the command layout, GONE rather than INVISIBLE, when
     * that layout exists.
     */
    void showCommunicate(boolean visible, boolean bundle)
	{
		if (bundle)
		{
    		Message msg=new Message();
    		Bundle b=new Bundle();
    		b.putString("type", "showcommunicate");
    		b.putBoolean("visible", visible);
    		msg.setData(b);
    		Misc.handler.sendMessage(msg);
		}
		else
		{
    		int layoutq=Resource.getResourceIdentifier("id", "linearLayoutq");
    		if (layoutq>0)
    	    {
			    LinearLayout layout=(LinearLayout)findViewById(layoutq);
			    if (!visible) layout.setVisibility(View.GONE); else layout.setVisibility(View.VISIBLE);
    	    }
		}
	}

    /**
     * Switches to the offline connection and resets the UI to offline: connect icon, communicate
     * button hidden, command area hidden, GPS button back and "Offline" status. connect() then
     * restarts the state machine at CS_BEFORE.
     */
    void showDisconnected(boolean bundle)
	{
		if (bundle)
		{
    		Message msg=new Message();
    		Bundle b=new Bundle();
    		b.putString("type", "showdisconnected");
    		msg.setData(b);
    		Misc.handler.sendMessage(msg);
		}
		else
		{
        	Connection.createFakeConnection();
            	btConnect.setImageResource(R.drawable.connect);
            
		    int communicate=Resource.getResourceIdentifier("id", "btCommunicate");
		    if (communicate>0)
		    {
			    ImageButton btCommunicate=(ImageButton) findViewById(communicate);
		        btCommunicate.setVisibility(View.GONE);
		    }
	        showCommunicate(false, false);
	        GPS.gpsButton(true, true);
	        if (Connection.onlinestat!=null) Connection.onlinestat.hudTextItem.setText("Offline", null);
	
	        connect();
		}
	}
	
    /**
     * Called from execute only for a real connection that is up: it shows the communicate button
     * and disconnect icon, turns GPS off and marks the status "Online".
     */
    void showConnected()
	{
    	int communicate=Resource.getResourceIdentifier("id", "btCommunicate");
	    if (communicate>0)
	    {
		    ImageButton btCommunicate=(ImageButton) findViewById(communicate);
		    btCommunicate.setVisibility(View.VISIBLE);
	    }

	    btConnect.setImageResource(R.drawable.disconnect);
	    GPS.enable(false);
	    GPS.gpsButton(false, true);
	    if (Connection.onlinestat!=null) Connection.onlinestat.hudTextItem.setText("Online", null);
	}

    void edCommunicateSend()
    {
    	// When offline, the main box text is saved and sent as it is. When connected, the dialog
    	// text is sent with the shout prefix. When connected and the dialog field does not exist
    	// yet, nothing is sent.
    	if (!Misc.connection.isConnected())
    	{
            // The offline text is saved before sending so onCreate can restore it next time.
            SharedPreferences.Editor editor = Misc.settings.edit();
            editor.putString("communication", edCommunication.getText().toString());
            editor.commit();
    		Misc.connection.send(edCommunication.getText().toString());
    	}
    	else if (edCommunicate2!=null) Misc.connection.send(MudStrings.shout+" "+edCommunicate2.getText().toString());
    	// either field may not exist yet (dialog never opened or no layout entry)
    	if (edCommunicate2!=null) edCommunicate2.setText("");
		if (edCommunication!=null) edCommunication.setText("");
    }
    
    /**
     * Opens nothing by itself: it clears the known mud position and sets CS_BEFORE. execute then
     * calls connectbefore and, on a later tick, the actual connect.
     */
    void connect()
	{
    	{
			Room.mudpos=null;
        	Misc.game.connectionState=ConnectionState.CS_BEFORE;
    	}
	}

    /**
     * The configured quit string, if any, is sent before closing, and only while a connection is
     * up; otherwise it does nothing.
     */
    void disconnect()
	{
    	if (Misc.connection!=null && Misc.connection.isConnected())
    	{
    		if (MudStrings.quit!=null && !MudStrings.quit.equals("")) 
    			Misc.connection.send(MudStrings.quit);
    		Misc.connection.disconnect();
    	  	Misc.game.disconnected();
    	}
	}

    /**
     * One timer tick. With bundle true it posts itself to the UI thread; otherwise it runs the
     * subsystems. It also counts hasinitialised2 up to 2 and then waits for the renderer before
     * initialise2, after which the game executes each tick. The connection state advances at most
     * one step per tick.
     */
    void execute(boolean bundle)
	{
		if (!idle && Misc.game!=null && Misc.handler!=null)
		{
			if (bundle)
			{
	    		Message msg=new Message();
	    		Bundle b=new Bundle();
	    		b.putString("type", "execute");
	    		msg.setData(b);
	    		Misc.handler.sendMessage(msg);
			}
			else
			{
				// Config-close detection relies on the shared dialog field, so opening or
				// dismissing any later dialog also counts.
				if (bConfigOpen && (dialog==null || !dialog.isShowing()))
				{
					Misc.game.configclose();
					bConfigOpen=false;
				}
				
	            Misc.musics.execute();
        		Misc.maps.execute();
	            Misc.connection.execute();
	            GPS.execute();
	            AdMob.execute();
	            Misc.storyBoards.execute(GUI.timer);
				if (Misc.renderer!=null) Misc.parentMaps.execute();
				if (Misc.game.hasinitialised2<2) Misc.game.hasinitialised2++;
				else if (Misc.game.hasinitialised2==2)
				{
        			// With a renderer, initialise2 waits until its ratio exceeds 0.02; without one
        			// it runs straight away. Once it runs, the counter reaches 3 and the game's
        			// execute takes over.
        			if (Misc.renderer==null || (Misc.renderer!=null && Misc.renderer.ratio>0.02 && Misc.mudclient3D!=null))
        			{
	        			Misc.game.initialise2();
	        			Misc.game.hasinitialised2++;
        			}
				}
				else Misc.game.execute(true);
				switch (Misc.game.connectionState)
				{
				case CS_BEFORE:
		        	Misc.game.connectbefore();
		        	// While game.wait stays true the same case runs again on every tick.
		        	if (!Misc.game.wait) Misc.game.connectionState=ConnectionState.CS_CONNECTED_FIRST;
					break;
				case CS_CONNECTED_FIRST:
					Misc.connection.connect();
		        	Misc.game.connectedfirst();
		        	if (!Misc.game.wait) Misc.game.connectionState=ConnectionState.CS_CONNECTED;
					break;
				case CS_CONNECTED:
					if (Misc.connection.isConnected())
			        {
						if (!(Misc.connection instanceof ConnectionFakeMud))
				    	{
				    		showConnected();
				    		// Sends the position as prefix then "x,y,level", e.g. "prefix
				    		// 12.5,3,0" when floatToStr2 renders the coordinates like that.
				    		if (MudStrings.sendxy!=null && !MudStrings.sendxy.equals("")) 
				    			Misc.connection.send(MudStrings.sendxy+" "+Misc.floatToStr2(Camera.mudx)+","+Misc.floatToStr2(Camera.mudy)+","+Misc.getLevel(Room.level));
				    		
				    		if (MudStrings.beforeconnect!=null && !MudStrings.beforeconnect.equals("")) 
				    			Misc.connection.send(MudStrings.beforeconnect);

				    		if (MudStrings.beforeconnect2!=null && !MudStrings.beforeconnect2.equals("")) 
				    			Misc.connection.send(MudStrings.beforeconnect2);
				    	}

			        	Misc.game.connected();
				    	You.doTurn(Camera.mudturn);
				    }
				    else
					if (!(Misc.connection instanceof ConnectionFakeMud))
						showDisconnected(false);
					
					// The state always ends at CS_NONE here, including after showDisconnected has
					// just set CS_BEFORE, so no reconnect cycle starts from this case.
					Misc.game.connectionState=ConnectionState.CS_NONE;
					break;
				}
			}
		}
	}

    @Override
    public void onResume()
    {
        super.onResume();
        // Clearing idle lets timer ticks run again.
        idle=false;

        System.out.println("onresume");
        GPS.onResume();
        if (Misc.game!=null) Misc.game.onResumeEveryTime();
		try
		{
			if (Misc.sounds!=null)
			{
			    // The first player restarts only when the isPlaying field is also set; the second
			    // restarts whenever it is paused.
			    if (Misc.sounds.mPlayer!=null && Misc.sounds.isPlaying!=null &&
					!Misc.sounds.mPlayer.isPlaying()) Misc.sounds.mPlayer.start();
			    if (Misc.sounds.mPlayer2!=null && !Misc.sounds.mPlayer2.isPlaying())
					Misc.sounds.mPlayer2.start();
			}
		}
        catch (Exception e)
		{
	        e.printStackTrace();
	        System.err.println("Error: " + e.getMessage());
		}
        // Only the first resume schedules startRenderer; later resumes keep the existing world.
        if (!resuming)
        {
        	resuming=true;
        	Handler handler = new Handler();
        	handler.postDelayed(new Runnable() {
        	    @Override
        	    public void run() {
        	        startRenderer();
        	    }
        	}, GUI.onresumetime);
        }
    }
    
    @Override
    public void onPause()
    {
    	System.out.println("onpause");
    	// idle is set first so timer ticks stop doing work while paused.
    	idle=true;
        super.onPause();
        GPS.onPause();
        if (Misc.game!=null) Misc.game.onPause();
    	if (Misc.sounds!=null)
    		try
    		{
        	    if (Misc.sounds.mPlayer!=null && Misc.sounds.mPlayer.isPlaying()) Misc.sounds.mPlayer.pause();
        	    if (Misc.sounds.mPlayer2!=null && Misc.sounds.mPlayer2.isPlaying()) Misc.sounds.mPlayer2.pause();
    	        // Every pooled sound with a valid pool slot (currentpool>=0) is stopped.
    	        for (int i=0;i<Misc.sounds.size();i++)
    	        	if (Misc.sounds.get(i).currentpool>=0)
    	        		Misc.sounds.get(i).stop();
    		}
            catch (Exception e)
    		{
    	        e.printStackTrace();
    	        System.err.println("Error: " + e.getMessage());
    		}

        // Position, level and turn saved here are read back in startRenderer, and fullscreen in
        // onCreate.
        if (Misc.settings!=null)
        {
	        SharedPreferences.Editor editor = Misc.settings.edit();
	        editor.putFloat("x", Camera.mudx);
	        editor.putFloat("y", Camera.mudy);
	        editor.putInt("l", Room.level);
	        editor.putFloat("turn", Camera.mudturn);
	        // The volume key carries the game name, e.g. name "zombie" gives the key
	        // "zombievolume".
	        editor.putFloat(Misc.getName()+"volume", Misc.sounds.masterVolume);
            editor.putBoolean("arrows", Movement.arrowsvisible);
	        editor.putBoolean("fullscreen", isFullScreen());
	        if (Misc.billing!=null) Misc.billing.saveSettings();
	        editor.commit();
        }
    }
    
	@Override
	protected void onDestroy()
	{
		// The timer is cancelled first so no execute message is posted while the rest is torn
		// down.
		if (myTimer!=null) myTimer.cancel();
		if (Misc.sounds!=null)
		{
			Misc.sounds.mPlayer.release();
			if (Misc.sounds.mPlayer2!=null) Misc.sounds.mPlayer2.release();
			Misc.sounds.mute();
			disconnect();
		}
		if (Misc.billing!=null)
		{
			Misc.billing.onDestroy();
		}
        if (AdMob.adView!=null)
        {
        	AdMob.adView.destroy();
        	AdMob.adView=null;
        }
    	super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (Misc.billing!=null)
		{
			Misc.billing.onStart();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (Misc.billing!=null)
		{
			Misc.billing.onStop();
		}
	}

	/**
	 * Movement gets every event, and the game only after initialise2 (hasinitialised2>2). The
	 * detector's result is returned as the touch result.
	 */
	public boolean onTouch(View view, MotionEvent e) 
    {
    	Movement.onTouch(e);
    	if (Misc.game!=null && Misc.game.hasinitialised2>2) Misc.game.onTouch(e);
        return gestureDetector.onTouchEvent(e);
    }

	public boolean onDoubleTap(MotionEvent e)
	{
		return true;
	}

	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return false;
	}

	public boolean onDown(MotionEvent e)
	{
		Movement.onDown(e);
    	if (Misc.game!=null && Misc.game.hasinitialised2>2) Misc.game.onDown(e);
		// Returning true claims the down event so the later scroll and fling events of the gesture
		// keep arriving.
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		Movement.onFling(e1, e2, velocityX, velocityY);
    	if (Misc.game!=null && Misc.game.hasinitialised2>2) Misc.game.onFling(e1, e2, velocityX, velocityY);
		return true;
	}

	public void onLongPress(MotionEvent e)
	{
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		Movement.onScroll(e1, e2, distanceX, distanceY);
    	if (Misc.game!=null && Misc.game.hasinitialised2>2) Misc.game.onScroll(e1, e2, distanceX, distanceY);
		return true;
	}

	public void onShowPress(MotionEvent e)
	{
	}

	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		return false;
	}

	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		System.out.println("onKey");
		return false;
	}

	/**
	 * Rate-limits movement keys. A key passes when the time since the last passing key exceeds
	 * keywait-movediff, and movediff carries over the overshoot. E.g. with keywait 200 and
	 * movediff 0, a press after 250 ms passes and sets movediff to 50, so the next press needs
	 * more than 150 ms.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		boolean ret = super.onKeyDown(keyCode, msg);
    	if (Misc.game!=null && Misc.game.hasinitialised2>2) Misc.game.onKeyDown(keyCode, msg); 
		boolean doubleturn=true;
	    if (System.currentTimeMillis()-lastkeypress>Movement.keywait-Movement.movediff && Misc.connection!=null && !Misc.connection.isBase())
	    {
	    	Movement.movediff=System.currentTimeMillis()-lastkeypress-Movement.keywait;
	    	lastkeypress=System.currentTimeMillis();

	    	if (Misc.connection!=null)
	    	switch (keyCode)
	        {
	        case KeyEvent.KEYCODE_DPAD_UP:
	        	Movement.forward();
	            // Movement keys return false here, not the superclass result.
	            return false;
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	        	Movement.backward();
	            return false;
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        	Movement.left();
	        	// doubleturn is always true, so each left or right press turns twice.
	        	if (doubleturn) Movement.left(); //double turn
	            return false;
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	        	Movement.right();
	        	if (doubleturn) Movement.right(); //double turn
	            return false;
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        	Movement.center();
	            return false;
	        }
	    }

		return ret;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg)
	{
		return super.onKeyUp(keyCode, msg);
	}
}
