/*
 * Maps each Path constant to a relative endpoint path. getPath returns a sync-server path for most
 * kinds, but the three password-reset kinds get the "/auth/v0" paths. endWithPath checks whether a
 * full endpoint ends with the path for a kind. normalizeGoalBaseUrl hands its input back
 * unchanged.
 */
package com.belsaro.mdc.android.network.util;

public class ServerEndPointUtil {

	/**
	 * Prefix for the GOAL sync, media and bundle paths, e.g. PATH_GOAL_SYNC becomes
	 * "/mdc/v0/syncserver" and PATH_GOAL_USER_STATUS "/mdc/v0/syncserver/user/status".
	 */
	private final static String GOAL_PREFIX_PATH = "/mdc/v0";
	private final static String PATH_GOAL_SIGNIN = "/auth/v0/user/signin";
	private final static String PATH_GOAL_SIGNIN_CONFIG = "/auth/v0/user/signin/config";
	private final static String PATH_GOAL_SIGNIN_OAUTH = "/auth/v0/user/signin/oauth";
	private final static String PATH_GOAL_REFRESH_TOKEN = "/auth/v0/user/session/refresh";
	
	
	private final static String PATH_GOAL_SIGNUP = "/auth/v0/user/signup";
	private final static String PATH_GOAL_SYNC = GOAL_PREFIX_PATH + "/syncserver";
	private final static String PATH_GOAL_UPDATE_PROFILE = PATH_GOAL_SYNC + "/user/profile/update";
	private final static String PATH_GOAL_CHANGE_PWD = "/auth/v0/user/password/change";
	private final static String PATH_GOAL_USER_STATUS = PATH_GOAL_SYNC + "/user/status";
	private final static String PATH_GOAL_SYNC_MEDIA = GOAL_PREFIX_PATH + "/syncservermediamps";
	private final static String PATH_GOAL_DOWNLOAD_BUNDLE = GOAL_PREFIX_PATH + "/bundle/download";
	private final static String PATH_GOAL_RESET_PASSWORD_METHODS = "/auth/v0/user/password/reset/methods";
	private final static String PATH_GOAL_RESET_PASSWORD_SEND = "/auth/v0/user/password/send-reset";
	private final static String PATH_GOAL_RESET_PASSWORD_RESET = "/auth/v0/user/password/reset";
	
	

	/**
	 * Paths returned by getPath for most kinds. UPDATE_PROFILE and USER_STATUS extend
	 * PATH_SYNCSERVER_SYNC, giving e.g. "/syncserver/user/status".
	 */
	private final static String PATH_SYNCSERVER_SIGNIN = "/syncserver/login";
	private final static String PATH_SYNCSERVER_SIGNIN_OAUTH = "/syncserver/login/oauth";
	private final static String PATH_SYNCSERVER_REFRESH_TOKEN = "/syncserver/session/refresh";
	private final static String PATH_SYNCSERVER_SIGNUP = "/syncserver/signup";
	private final static String PATH_ACTIVATION_REDIRECT_SIGNUP = "/redirect/signup";
	private final static String PATH_ACTIVATION_REDIRECT_LOGIN = "/redirect/login";
	private final static String PATH_ACTIVATION_REDIRECT_TOKEN = "/redirect/token";
	private final static String PATH_ACTIVATION_REDIRECT_SMART_VF = "/redirect/smart-vodafone";
	private final static String PATH_ACTIVATION_REDIRECT_G_PRODUCTS = "/redirect/g-products";
	private final static String PATH_SYNCSERVER_CHANGE_PWD = "/syncserver/user/password/change";
	private final static String PATH_SYNCSERVER_SYNC = "/syncserver";
	private final static String PATH_SYNCSERVER_UPDATE_PROFILE = PATH_SYNCSERVER_SYNC + "/user/profile/update";
	private final static String PATH_SYNCSERVER_USER_STATUS = PATH_SYNCSERVER_SYNC + "/user/status";
	private final static String PATH_SYNCSERVER_SYNC_MEDIA = "/syncservermediamps";
	private final static String PATH_SYNCSERVER_DOWNLOAD_BUNDLE = "/bundle/download";
	


	/**
	 * Returns syncUrl exactly as passed, so a null argument comes back as null.
	 */
	public static String normalizeGoalBaseUrl(String syncUrl) {

		return syncUrl;
	}


	/**
	 *
	 * @param path The endpoint kind
	 * @return The relative path of the endpoint, or an empty string if none is defined
	 */
	
	public static String getPath(Path path) {
		// A null path makes the enum switch throw NullPointerException. SIGNIN_CONFIG, and any
		// constant added later without a case, falls to the default and yields "".
		switch (path) {
		case SIGNUP: return PATH_SYNCSERVER_SIGNUP;
		case SIGNIN: return PATH_SYNCSERVER_SIGNIN;
		case SIGNIN_OAUTH: return PATH_SYNCSERVER_SIGNIN_OAUTH;
		case REFRESH_TOKEN: return PATH_SYNCSERVER_REFRESH_TOKEN;
		case SYNC: return PATH_SYNCSERVER_SYNC;
		case UPDATE_PROFILE: return PATH_SYNCSERVER_UPDATE_PROFILE;
		case CHANGE_PWD: return PATH_SYNCSERVER_CHANGE_PWD;
		case USER_STATUS: return PATH_SYNCSERVER_USER_STATUS;
		case REDIRECT_SIGNUP: return PATH_ACTIVATION_REDIRECT_SIGNUP;
		case REDIRECT_LOGIN: return PATH_ACTIVATION_REDIRECT_LOGIN;
		case REDIRECT_TOKEN: return PATH_ACTIVATION_REDIRECT_TOKEN;
		case REDIRECT_SMART_VF: return PATH_ACTIVATION_REDIRECT_SMART_VF;
		case REDIRECT_G_PRODUCTS: return PATH_ACTIVATION_REDIRECT_G_PRODUCTS;
		case SYNC_MEDIA: return PATH_SYNCSERVER_SYNC_MEDIA;
		case DOWNLOAD_BUNDLE: return PATH_SYNCSERVER_DOWNLOAD_BUNDLE;
		case RESET_PASSWORD_METHODS: return PATH_GOAL_RESET_PASSWORD_METHODS;
		case RESET_PASSWORD_SEND: return PATH_GOAL_RESET_PASSWORD_SEND;
		case RESET_PASSWORD_RESET: return PATH_GOAL_RESET_PASSWORD_RESET;
		default: return "";
		}

	}


	/**
	 * Plain suffix test: "…/syncserver/login" with SIGNIN gives true. A kind that maps to ""
	 * matches every endpoint, since any string ends with "". A null endpoint throws
	 * NullPointerException.
	 */
	public static boolean endWithPath(String endpoint, Path path) {
		return endpoint.endsWith(getPath(path));
	}


	/**
	 * Each constant is a key for getPath. A new constant needs its own case there, or it resolves
	 * to "".
	 */
	public static enum Path {
		// Authentication
		SIGNUP,

		/**
		 * Has no case in getPath, so it resolves to the empty string.
		 */
		SIGNIN_CONFIG,

		SIGNIN,
		SIGNIN_OAUTH,
		
		REFRESH_TOKEN,

		// Data synchronization
		SYNC,
		SYNC_MEDIA,

		// User Profile
		UPDATE_PROFILE,
		
		// Password
		CHANGE_PWD,

		// User Status
		USER_STATUS,

		REDIRECT_SIGNUP,

		REDIRECT_LOGIN,

		REDIRECT_TOKEN,

		REDIRECT_SMART_VF,

		REDIRECT_G_PRODUCTS,

		DOWNLOAD_BUNDLE,

		RESET_PASSWORD_METHODS,
		RESET_PASSWORD_SEND,
		RESET_PASSWORD_RESET
	};
}
