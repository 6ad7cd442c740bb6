/*
 * Application subclass. onCreate stores the instance and application context and passes the server
 * url to Utilities. It starts the Universal Image Loader and shares it through
 * BaseActivity.imageLoader, then sets up Parse against the same server with "parse/" appended. The
 * static lists hold data the screens share for the life of the process. ActivitySettings.logout
 * clears all of them except playerOptions and playerOptionsTeam.
 */
package com.selbebex.supersub.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.selbebex.supersub.R;
import com.selbebex.supersub.model.SupportAllMessages;
import com.selbebex.supersub.model.SupportChats;
import com.selbebex.supersub.model.SupportDevices;
import com.selbebex.supersub.model.SupportLogin;
import com.selbebex.supersub.model.SupportOnBench;
import com.selbebex.supersub.model.SupportPlayerOptions;
import com.selbebex.supersub.model.SupportPostedGames;
import com.selbebex.supersub.model.SupportTeam;
import com.selbebex.supersub.model.SupportTeamChatList;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: points the web service and Parse at the server of the settings, starts the
 * image loader, and keeps the lists the screens and services share.
 */
public class SuperSub extends Application {

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static SuperSub instance;
	/**
	 * The application context, not an activity, so holding it does not keep a screen alive.
	 */
	public static Context context;

	// Parse can be set up only once per process
	private static boolean parseStarted = false;

	/** Logo of the team whose group chat is open. */
	public String teamLogo;

	public static Bitmap fbProfilePic;
	public static double lattitude, longitude;
	public static int message_exists;

	public static ArrayList<SupportLogin> loginDetails = new ArrayList<SupportLogin>();
	public static ArrayList<SupportTeam> myTeams = new ArrayList<SupportTeam>();
	public static ArrayList<SupportTeam> allTeamsPosted = new ArrayList<SupportTeam>();
	public static ArrayList<SupportPostedGames> posTedGames = new ArrayList<SupportPostedGames>();
	/**
	 * These two lists are not cleared at logout, so they stay for the next user in the same
	 * process.
	 */
	public static List<SupportPlayerOptions> playerOptions = new ArrayList<SupportPlayerOptions>();
	public static ArrayList<SupportPlayerOptions> playerOptionsTeam = new ArrayList<SupportPlayerOptions>();
	public static ArrayList<SupportOnBench> allDaysSchedule = new ArrayList<SupportOnBench>();
	public static ArrayList<SupportChats> allchatmsgs = new ArrayList<SupportChats>();
	public static ArrayList<SupportAllMessages> allmessages = new ArrayList<SupportAllMessages>();
	public static ArrayList<SupportTeamChatList> allchatList = new ArrayList<SupportTeamChatList>();
	public static ArrayList<SupportTeamChatList> allTeamChatMsgs = new ArrayList<SupportTeamChatList>();
	public static ArrayList<SupportDevices> allDevices = new ArrayList<SupportDevices>();

	public static SuperSub getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = getApplicationContext();

		// Given the server from resources first in onCreate, before the image loader and Parse are
		// set up.
		Utilities.setServer(getString(R.string.server_url));

		// The loader is a singleton; BaseActivity.imageLoader refers to the same instance that is
		// initialised here.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		BaseActivity.imageLoader = ImageLoader.getInstance();

		// "parse/" is appended directly, so server_url needs its trailing slash for the result to
		// be a separate path.
		if (!parseStarted) {
			Parse.initialize(new Parse.Configuration.Builder(this)
					.applicationId(getString(R.string.parse_app_id))
					.clientKey(getString(R.string.parse_client_key))
					.server(getString(R.string.server_url) + "parse/").build());
			parseStarted = true;
		}
	}
}
