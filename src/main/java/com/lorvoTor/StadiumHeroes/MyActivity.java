/*
 * Hosts the game: a static block loads the native library, onCreate turns the default locale into
 * a language code, measures the screen diagonal in inches and builds the GL view, then starts a
 * worker thread (run). After one second the worker asks the UI thread to show that view, then
 * polls renderer flags in a loop. Each raised flag is cleared by the worker and turned into a
 * message code for the handler, which does ad, rate-it dialog and store-link work on the UI
 * thread. The volatile needtoclose flag ends that loop, and the dialogs take their text from
 * lookup methods keyed by the language code.
 */
package com.lorvoTor.StadiumHeroes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Locale;

public class MyActivity extends Activity implements Runnable
{
	private static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
	private static final String ADMOB_AdUnit_ID = "ca-app-pub-0000000000000000/0000000000";

	private GLSurfaceView mGLView = null;
	private MyGLSurfaceView myGLView = null;
	/**
	 * Volatile because the worker thread reads it in its loop while UI-thread callbacks write it;
	 * nothing in this class sets it back to false.
	 */
	private volatile boolean needtoclose = false; 
	Activity myactivity=null;
	
	//language code value: 1 = chinese   2 = russian  4 = german  6=korean 7=japanese  8=italian  9 = french 13=spanish  else english 31 = chinese traditional
	private int language=0;	
	/**
	 * Screen diagonal in inches; stays 5.0 if the metrics computation in onCreate throws.
	 */
	private float fDeviceInch=5.0f;
	
	/**
	 * Runs once when the class loads, before onCreate; a link failure is caught and only recorded
	 * in reinstallmessage, so the activity still starts.
	 */
	static
	{
		System.out.println("Loading Application...");
		try
		{
			System.loadLibrary("StadiumHeroes"); 
		}
		catch(UnsatisfiedLinkError e)
		{
			reinstallmessage=true;
		}
	}
	
	/**
	 * Built during activity construction, so its messages are handled on the UI thread. Codes come
	 * from returnServiceResponse: 1 shows the GL view, 3 starts the ads SDK, 4 creates and loads
	 * an interstitial, 5 shows it, 6 opens the rate-it dialog and 7 opens the store page.
	 */
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message  m) 
		{ 
			if(m.what == 1)
			{   
				// The GL view is built in onCreate but only placed on screen here, replacing the
				// main2 layout.
				setContentView(mGLView); 
			}
			else
			if(m.what == 3)
			{   
				MobileAds.initialize(myactivity, ADMOB_APP_ID);
			}
			else
			if(m.what == 4)
			{   
				// Create the interstitial. 
            	interstitial = new InterstitialAd(myactivity);
            	interstitial.setAdUnitId(ADMOB_AdUnit_ID);
                // Create ad request. 
                AdRequest adRequest = new AdRequest.Builder().build();
                
                // Keeps the renderer's isAdLoaded and isOnAd flags in step with the ad; closing
                // clears both and requests a new ad so one can be ready for the next show request.
                interstitial.setAdListener(new AdListener() 
                {
                	   @Override
                	   public void onAdLoaded() 
                	   {
                		   System.out.println("XXXXXXXXXXXXXXX   adloaded  XXXXXXXXXXX");
                		   myGLView.mRenderer.isAdLoaded=true;
                	   }

                	   @Override
                	   public void onAdOpened() 
                	   {
                	   }

                	   @Override
                	   public void onAdLeftApplication() 
                	   {
                	   }

                	   @Override
                	   public void onAdClosed() 
                	   {
           	        	   myGLView.mRenderer.isAdLoaded=false;
                		   myGLView.mRenderer.isOnAd=false;
                		   interstitial.loadAd(new AdRequest.Builder().build());
                		}    
                	   
                	});            
                
                
                interstitial.loadAd(adRequest);
			}
			else
			if(m.what == 5)
			{   
      		// interstitial stays null until a code-4 message has run, so a show request before
      		// that, or before loading finishes, is dropped. isOnAd is raised before show().
      		if (interstitial != null) 
	        {
				if (interstitial.isLoaded()) 
	            {
	        		   	myGLView.mRenderer.isOnAd=true;
	        		   	interstitial.show();
	            }
	        }
			}		
			else
			if(m.what == 6)
			{   
				onRateitPressed();
							
			}
			else
			if(m.what == 7)
			{   
				try 
				{
					// The market URI is tried first; if no activity can handle it, the web page
					// for the same package id is opened instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MarketLink+FullappName)));
				} 
				catch (ActivityNotFoundException anfe) 
				{
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(WebLink+FullappName)));
				}				
			}



	    }
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		String dataDirectory;
		
		
		// With the screen off the activity is finished and needtoclose set, yet onCreate still
		// goes on to build the window and GL view; run then stops right after posting code 1.
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
	    boolean isScreenOn = pm.isScreenOn();
	    if (isScreenOn==false)
	    {
	        System.out.println("Closing app on PowerManager.isScreenOn==false");
			finish();
			needtoclose=true;
	    }
	    
		// Window features must be requested before content is set, so this comes ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
	    getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);
		myactivity=this;
		
		// getDir creates the private directory named Data if it does not exist and returns it.
		dataDirectory = getDir("Data",Context.MODE_PRIVATE).getAbsolutePath();
    	System.out.println("XXXXXXXXXXXXXXX   Path  XXXXXXXXXXX"+dataDirectory);

	    // The worker sleeps one second before its first message and before reading myGLView, which
	    // is assigned at the end of this method.
	    launchWait();

  		Display display=getWindowManager().getDefaultDisplay();

		// Checks run in order and a later match overwrites an earlier one: a zh locale with
		// country TW first gets 1, then 31 from the zh+TW check. Any unmatched language keeps 0,
		// which every message method treats as English.
		language=0;//default in english
  		if(Locale.getDefault().getLanguage().equals("zh"))
  		{
  			language=1;//Chinese
  		}
  		if(Locale.getDefault().getLanguage().equals("zh-CN"))
  		{
  			language=1;//Chinese
  		}
  		if(Locale.getDefault().getLanguage().equals("zh-SG"))
  		{
  			language=1;//Chinese
  		}
  		if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("HK"))
  		{
  			language=31;//Chinese
  		}
  		if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW"))
  		{
  			language=31;//Chinese
  		}
          
  		if(Locale.getDefault().getLanguage().equals("fr"))
  		{
  			language=9;//French
  		}
  		if(Locale.getDefault().getLanguage().equals("fr_FR"))
  		{
  			language=9;//French
  		}
  		if(Locale.getDefault().getLanguage().equals("fr-CA"))
  		{
  			language=9;//French
  		}
          
  		if(Locale.getDefault().getLanguage().equals("ja"))
  		{
  			language=7;//Japanese
  		}
  		if(Locale.getDefault().getLanguage().equals("ja_JP"))
  		{
  			language=7;//Japanese
  		}
          
  		if(Locale.getDefault().getLanguage().equals("es"))
  		{
  			language=13;//Spanish
  		}

  		if(Locale.getDefault().getLanguage().equals("de"))
  		{
  			language=4;//German
  		}

  		if(Locale.getDefault().getLanguage().equals("ru"))
  		{
  			language=2;//Russian
  		}
  		if(Locale.getDefault().getLanguage().equals("ko"))
  		{
  			language=6;//korean
  		}
  		if(Locale.getDefault().getLanguage().equals("ko_KR"))
  		{
  			language=6;//korean
  		}

		try 
		{
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Diagonal = sqrt((widthPixels/xdpi)^2 + (heightPixels/ydpi)^2); for 1080x1920 pixels
			// at 480 dpi that is sqrt(2.25^2 + 4^2) = sqrt(21.0625), about 4.59 inches.
			fDeviceInch = (float) Math.sqrt(Math.pow(dm.widthPixels/dm.xdpi,2) + Math.pow(dm.heightPixels/dm.ydpi,2));
		} catch (Throwable t) 
		{
		}
  		
		// Create the GL view; it is set as content from the handler
		 System.out.println("Creating GLES SurfaceView...");
		 // The view gets the display size in pixels; its touch handler uses that height to flip y.
		 myGLView =	new MyGLSurfaceView(this,display.getWidth(),display.getHeight(),language,fDeviceInch);
		 mGLView=myGLView;

	}



	
    private void launchWait() {
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Worker body: after the wait it posts code 1, then has the view check assets through myinit
     * and posts code 3 to start the ads SDK. If no view exists it sets needtoclose instead.
     */
    public void run() 
    {
    	try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Code 1 is posted even when the activity is closing, so the GL view is set as content in
		// both cases.
		returnServiceResponse(1);
		
		if(needtoclose==true)
			return;
		
		if(myGLView!=null)
		{
			myGLView.myinit();
			returnServiceResponse(3);
		}
		else
		{
	        	System.out.println("Need to close cause no GLView");
	        	needtoclose=true;
		}
			        	
		
   // Calls scanFunction repeatedly until onDestroy, myQuit or an earlier step sets needtoclose.
   while(!needtoclose)
   {
	   scanFunction();
   }


    }


    /**
     * Each flag is cleared before its message is posted, so one raise by the renderer yields one
     * message.
     */
    private void scanFunction()
    {
	    if(myGLView.mRenderer.showAd)
	    {
	    	myGLView.mRenderer.showAd=false;
	    	returnServiceResponse(5);
	    }
	    if(myGLView.mRenderer.askrateit)
	    {
	    	myGLView.mRenderer.askrateit=false;
	    	returnServiceResponse(6);
	    	
	    }		
	    if(myGLView.mRenderer.fullversion2)
	    {
	    	myGLView.mRenderer.fullversion2=false;
	    	returnServiceResponse(7);
	    }			    	
	    
	    // While bNetworkAvailable is false, reloadAd stays set, so the reload is tried again on a
	    // later pass once the network is up.
	    if(myGLView.mRenderer.reloadAd==true && myGLView.mRenderer.bNetworkAvailable==true)
	    {
	    	myGLView.mRenderer.reloadAd=false;
	    	returnServiceResponse(4);
	    }
    }
    
    
    
	
    /**
     * Sends an empty message whose what field is the code; the handler then runs it on the UI
     * thread, which lets the worker thread call this.
     */
    public void returnServiceResponse(int responsevalue) 
    {
        handler.sendEmptyMessage(responsevalue);
    }	
    	


     
    /**
     * Pauses the GL view, which forwards to the renderer, and raises isonpause2; onResume clears
     * it again.
     */
    @Override
    protected void onPause()
    {
	    	super.onPause(); 
	    	if(myGLView!=null)
	    	{
	    		myGLView.onPause();
	    		if(myGLView.mRenderer!=null)
	    		{
	    			myGLView.mRenderer.isonpause2=true;
	    		}
	    	}
	    }
 
    
    @Override
    protected void onResume()
    {
    	super.onResume(); 
    	if(myGLView!=null)
    	{
    		myGLView.onResume();
    		if(myGLView.mRenderer!=null)
    		{
    			myGLView.mRenderer.isonpause2=false;
    		}
    	}
    	// Full-screen and keep-screen-on flags are applied again on every resume.
    	getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
	    getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
    }    
    
	/**
	 * Finishes the activity when an earlier step has set needtoclose, such as the screen being off
	 * in onCreate.
	 */
	@Override
	protected void onStart() 
	{         
	    super.onStart();
	    
	    if(needtoclose==true)
	    {
	        System.out.println("Closing app on needtoclose");
	        finish();
			needtoclose=true;
	    }
	}
	
	@Override
	protected void onStop()
	{
      	System.out.println("XXXXXXXXXXXXXXX   onStop  XXXXXXXXXXX");
		super.onStop();
	}		
		
	/**
	 * Setting needtoclose makes the worker's scan loop exit.
	 */
	@Override
	protected void onDestroy()
	{
      	System.out.println("XXXXXXXXXXXXXXX   onDestroy  XXXXXXXXXXX");
		super.onDestroy();
		needtoclose=true;
	}
		
	/**
	 * Called from the quit dialog on the UI thread. It moves ineedtoclose from 0 to 1, waits until
	 * it goes above 1, releases sound, queues native destruction and finishes the activity.
	 */
	public void myQuit()
	{

		if(myGLView.mRenderer.ineedtoclose==0)
			myGLView.mRenderer.ineedtoclose=1;
		System.out.println("XXXXXXXXXXXXXXX   myQuit1  XXXXXXXXXXX");		
		// Polls every 10 ms; only a step outside this class can raise ineedtoclose above 1 and end
		// the wait.
		while(myGLView.mRenderer.ineedtoclose<=1)
		{
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		System.out.println("XXXXXXXXXXXXXXX   myQuit2  XXXXXXXXXXX");		

		if(myGLView.mRenderer.mSoundManager!=null)
		{
			myGLView.mRenderer.mSoundManager.cleanup();
			myGLView.mRenderer.mSoundManager=null;
		}
		
		final Runnable r = new Runnable()
        {
            public void run() 
            {
    			System.out.println("XXXXXXXXXXXXXXX   myQuit Runnable 1  XXXXXXXXXXX");
    			OgreActivityJNI.destroy();
    			System.out.println("XXXXXXXXXXXXXXX   myQuit Runnable 2 XXXXXXXXXXX");
            	
            }
        };

		System.out.println("XXXXXXXXXXXXXXX   myQuit3  XXXXXXXXXXX");
		// Posted from the UI thread, so OgreActivityJNI.destroy runs after this method returns and
		// after finish() has been requested.
		handler.post(r);
		
		System.out.println("XXXXXXXXXXXXXXX   myQuit4  XXXXXXXXXXX");

	    finish();
		System.out.println("XXXXXXXXXXXXXXX   myQuit5  XXXXXXXXXXX");
	    needtoclose=true;
	    
	}
	 
	/**
	 * Yes opens the rating page with the same market-then-web fallback as code 7, then reports
	 * acceptance to the native side; no only dismisses the dialog.
	 */
	public void onRateitPressed()
    {
 		AlertDialog.Builder builder = new AlertDialog.Builder(this);
 		
 		builder.setMessage(MessageRateIt(language));

        builder.setPositiveButton(MessageYes(language), new AlertDialog.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	dialog.dismiss();
            	
				try 
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MarketLink+RateappName)));
				} 
				catch (ActivityNotFoundException anfe) 
				{
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(WebLink+RateappName)));
				}				

				OgreActivityJNI.nativeSetRateItAccepted();
            }
        });
        builder.setNegativeButton(MessageNo(language), new AlertDialog.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            	dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show(); 
    }    

    /**
     * The store name is inserted into the rate-it text; each link plus a package id forms a URI,
     * so WebLink+FullappName gives the web page for this app's package.
     */
    private String STORENAME="GooglePlayStore";
    private String MarketLink="market://details?id=";
    private String WebLink="https://play.google.com/store/apps/details?id=";
    private String RateappName="com.lorvoTor.StadiumHeroes";
    private String FullappName="com.lorvoTor.StadiumHeroes";

    /**
     * Codes 4, 8 and 13 have no entry here and get the English text, unlike the yes, no and quit
     * messages.
     */
    private String MessageRateIt(int language)
    {
    	
    	if(language==1)
    	{
    		return "在"+STORENAME+"提供反馈可解锁一个新的免费(运动)项目。";
    	}
    	if(language==31)
    	{
    		return "在"+STORENAME+"提供回饋可解鎖一個新的免費(運動)項目。";
    	}
    	if(language==9)
    	{
    		return "Voulez vous laisser un commentaire sur le  "+STORENAME+" pour débloquer la nouvelle épreuve?";
    	}
    	if(language==7)
    	{
    		return "新しい無料（競技）イベントをアンロックするために"+STORENAME+"にフィードバックを送ろう。";
    	}
    	if(language==2)
    	{
    		return "Оставьте свой комментарий в "+STORENAME+" чтобы деблокировать новое (атлетическое) событие.";
    	}
    	if(language==6)
    	{
    		//korean
    		return STORENAME+"에서 피드백을 남기고 새 무료 (스포츠) 이벤트를 잠금 해제하세요. ";
    	}
    	//english
    	return "Give your feedback on "+STORENAME+" to unlock a new free single event.";
    }
    /**
     * Back never leaves directly; it asks for confirmation and only yes calls myQuit.
     */
    @Override
    public void onBackPressed()
    {
 		AlertDialog.Builder builder = new AlertDialog.Builder(this);
 		
 		builder.setMessage(MessageQuit(language));

        builder.setPositiveButton(MessageYes(language), new AlertDialog.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	dialog.dismiss();
            	myQuit();
            }
        });
        builder.setNegativeButton(MessageNo(language), new AlertDialog.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            	dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show(); 
    }
    
    /**
     * The first matching code wins; any other value, including 0, falls through to English.
     */
    private String MessageNo(int language)
    {
    	
    	if(language==1)
    	{
    		//chinese
    		return "没有";
    	}
    	if(language==31)
    	{
    		//chinese t
    		return "沒有";
    	}
    	if(language==9)
    	{
    		//french
    		return "Non";
    	}
    	if(language==7)
    	{
    		//japone
    		return "ノー";
    	}
    	if(language==13)
    	{
    		//spanish
    		return "No";
    	}
    	if(language==8)
    	{
    		//italien
    		return "No";
    	}
    	if(language==4)
    	{
    		//deutsh
    		return "Nicht";
    	}
    	if(language==2)
    	{
    		//russian
    		return "нет";
    	}    
    	if(language==6)
    	{
    		//korean
    		return "아니";
    	}
    	//english
    	return "No";
    }
    private String MessageQuit(int language)
    {
    	
    	if(language==1)
    	{
    		//chinese
    		return "你要退出游戏吗?";
    	}
    	if(language==31)
    	{
    		//chinese t
    		return "你要退出遊戲嗎?";
    	}
    	if(language==9)
    	{
    		//french
    		return "Souhaitez-vous quitter le jeu?";
    	}
    	if(language==7)
    	{
    		//japone
    		return "あなたはゲームを終了してもよろしいですか?";
    	}
    	if(language==13)
    	{
    		//spanish
    		return "¿Quieres salir del juego?";
    	}
    	if(language==8)
    	{
    		//Italy
    		return "Vuoi uscire dal gioco?";
    	}
    	if(language==4)
    	{
    		//deutsh
    		return "Wollen Sie das Spiel beenden?";
    	}
    	if(language==2)
    	{
    		//russian
    		return "Вы хотите выйти из игры?";
    	}    
		if(language==6)
    	{
    		//korean
    		return "게임을 그만 하시겠습니까?";
    	}
    	//english
    	return "Do you want to quit the game?";
    }

    private String MessageYes(int language)
    {
    	if(language==1)
    	{
    		//chinese
    		return "是";
    	}
    	if(language==31)
    	{
    		//chinese t
    		return "是";
    	}
    	if(language==9)
    	{
    		//french
    		return "Oui";
    	}
    	if(language==7)
    	{
    		//japone
    		return "はい";
    	}
    	if(language==13)
    	{
    		//spanish
    		return "Sí";
    	}
    	if(language==8)
    	{
    		//italien
    		return "Sì";
    	}
    	if(language==4)
    	{
    		//deutsh
    		return "Ja";
    	}
    	if(language==2)
    	{
    		//russian
    		return "да";
    	}
    	if(language==6)
    	{
    		//korean
    		return "예";
    	}
    	//english
    	return "Yes";
    }
    
    /**
     * Null until the first code-4 message, and replaced by a new object on each later one.
     */
    private InterstitialAd interstitial;

    
    /**
     * Set true only by the static block when the native library fails to load.
     */
    public static boolean reinstallmessage;
}
