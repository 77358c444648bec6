/*
 * Bridges React JavaScript to the GChat chat library: initialization, launching contact,
 * one-to-one, group, voice and video screens, feature options and profile updates. Most methods
 * pass a callback to a FrmMdcApp gchat method and settle the promise from that callback. Errors
 * are mapped through GChatModuleErrors.genericException and rejected with only its code and
 * message, with no throwable attached. setOptions, getUnreadMessageCount and the init callback
 * read GChat.getInstance(), so they rely on the library being set up first.
 */
package com.belsaro.mdc.android.modules;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.FileNameUtils;
import com.belsaro.gchat.GChat;
import com.belsaro.gchat.GChatConfig;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.modules.excepion.GChatModuleErrors;
import com.belsaro.mdc.android.modules.excepion.ModuleException;
import com.belsaro.mdc.android.modules.util.NativeMapUtils;

public class GChatModuleMdcReact extends AModuleMdcReact {

	public static final String TAG = "GCHAT_MODULE";
	public static final String NAME = "GChatModule";
	

	public GChatModuleMdcReact(@NonNull ReactApplicationContext reactApplicationContext, @NonNull FrmMdcApp frmMdcApp, String reactJsName) {
		super(reactApplicationContext, frmMdcApp, reactJsName);
	}

	
	@ReactMethod
	public void initializeChat(String token, final Promise promise) {
		Logger.d(TAG, "initializeChat()");

		getFrmMdcApp().gchatInit(token, new GChat.InitCallback() {
			@Override
			public void onInitialized() {
				// Disable auto launch of the contact list
				GChatConfig config = GChat.getInstance().getConfig();
				// Runs after each successful init, so a later setOptions call is what turns the
				// contact list back on.
				config.setAlwaysOpenContactList(false);
				promise.resolve(null);
			}

			@Override
			public void onException(Exception e) {
				ModuleException ex = GChatModuleErrors.genericException(e.getMessage());
				promise.reject(ex.getCode(), ex.getMessage());
			}
		});
	}

	
	@ReactMethod
	public void startChat(final Promise promise) {
		getFrmMdcApp().gchatStartContacts(new GChat.LaunchCallback() {
			@Override
			public void onLaunched() {
				promise.resolve(null);
			}

			@Override
			public void onException(Exception e) {
				ModuleException ex = GChatModuleErrors.genericException(e.getMessage());
				promise.reject(ex.getCode(), ex.getMessage());
			}

			// On logout the callback does nothing, so the promise is neither resolved nor
			// rejected.
			@Override
			public void onLogout() {
			}
		});
	}


	@ReactMethod
	public void startMessengerChat(String userId, final Promise promise) {
		getFrmMdcApp().gchat1o1Start(userId, new GChat.LaunchCallback() {
			@Override
			public void onLaunched() {
				promise.resolve(null);
			}

			@Override
			public void onException(Exception e) {
				ModuleException ex = GChatModuleErrors.genericException(e.getMessage());
				promise.reject(ex.getCode(), ex.getMessage());
			}

			// As in the other launch methods, logout leaves the promise unsettled.
			@Override
			public void onLogout() {
			}
		});
	}


	@ReactMethod
	public void startGroupMessengerChat(int groupId, final Promise promise) {
		getFrmMdcApp().gchatGroupStart(groupId, new GChat.LaunchCallback() {
			@Override
			public void onLaunched() {
				promise.resolve(null);
			}

			@Override
			public void onException(Exception e) {
				ModuleException ex = GChatModuleErrors.genericException(e.getMessage());
				promise.reject(ex.getCode(), ex.getMessage());
			}

			// Logout is ignored here as well; only onLaunched or onException settles the promise.
			@Override
			public void onLogout() {
			}
		});
	}


	@ReactMethod
	public void startVoiceChat(String userId, final Promise promise) {
		getFrmMdcApp().gchatVoiceStart(userId, new GChat.LaunchCallback() {
			@Override
			public void onLaunched() {
				promise.resolve(null);
			}

			@Override
			public void onException(Exception e) {
				ModuleException ex = GChatModuleErrors.genericException(e.getMessage());
				promise.reject(ex.getCode(), ex.getMessage());
			}

			// Logout is ignored here as well; only onLaunched or onException settles the promise.
			@Override
			public void onLogout() {
			}
		});	
	}


	@ReactMethod
	public void startGroupVoiceChat(int groupId, final Promise promise) {
		// Group voice calls are started as group video calls
		startGroupVideoChat(groupId, promise);
	}


	@ReactMethod
	public void startVideoChat(String userId, final Promise promise) {
		getFrmMdcApp().gchatVideoStart(userId, new GChat.LaunchCallback() {
			@Override
			public void onLaunched() {
				promise.resolve(null);
			}

			@Override
			public void onException(Exception e) {
				ModuleException ex = GChatModuleErrors.genericException(e.getMessage());
				promise.reject(ex.getCode(), ex.getMessage());
			}

			// Logout is ignored here as well; only onLaunched or onException settles the promise.
			@Override
			public void onLogout() {
			}
		});
	}


	@ReactMethod
	public void startGroupVideoChat(int groupId, final Promise promise) {
		// Also serves startGroupVoiceChat, so both group calls share this one launch path.
		getFrmMdcApp().gchatGroupCallVideoStart(groupId, new GChat.LaunchCallback() {
			@Override
			public void onLaunched() {
				promise.resolve(null);
			}

			@Override
			public void onException(Exception e) {
				ModuleException ex = GChatModuleErrors.genericException(e.getMessage());
				promise.reject(ex.getCode(), ex.getMessage());
			}

			// Logout is ignored here as well; only onLaunched or onException settles the promise.
			@Override
			public void onLogout() {
			}
		});
	}


	@ReactMethod
	public void setOptions(ReadableMap options, final Promise promise) {
		// Options missing from the map take these defaults: video and voice chat off, location,
		// profile editor and photo and video actions on, and the contact list not opened
		// automatically.
		boolean enableVideoChat = NativeMapUtils.getBoolean(options, "enableVideoChat", false );
		boolean enableVoiceChat = NativeMapUtils.getBoolean(options, "enableVoiceChat", false );
		boolean enableLocationSharing = NativeMapUtils.getBoolean(options, "enableLocationSharing", true );
		boolean enableProfileEditor = NativeMapUtils.getBoolean(options, "enableProfileEditor", true );
		boolean enablePickPhoto = NativeMapUtils.getBoolean(options, "enablePickPhoto", true );
		boolean enableTakePhoto = NativeMapUtils.getBoolean(options, "enableTakePhoto", true );
		// The "enablePickVideo" option is read into enableteVideo and applied through
		// setEnablePickVideo.
		boolean enableteVideo = NativeMapUtils.getBoolean(options, "enablePickVideo", true );
		boolean enableTakeVideo = NativeMapUtils.getBoolean(options, "enableTakeVideo", true );
		boolean alwaysOpenContactList = NativeMapUtils.getBoolean(options, "alwaysOpenContactList", false );

		// Every option is written on each call, so an option left out of the map is reset to its
		// default instead of keeping its earlier value.
		try {
			GChatConfig config = GChat.getInstance().getConfig();
			config.setEnableVideoChat(enableVideoChat);
			config.setEnableVoiceChat(enableVoiceChat);
			config.setEnableLocationSharing(enableLocationSharing);
			config.setEnableProfileEditor(enableProfileEditor);
			config.setEnablePickPhoto(enablePickPhoto);
			config.setEnableTakePhoto(enableTakePhoto);
			config.setEnablePickVideo(enableteVideo);
			config.setEnableTakeVideo(enableTakeVideo);

			config.setAlwaysOpenContactList(alwaysOpenContactList);

			promise.resolve(null);

		} catch (Exception e) {
			ModuleException ex = GChatModuleErrors.genericException(e.getMessage());
			promise.reject(ex.getCode(), ex.getMessage());
		}
	}


	@ReactMethod
	public void updateProfileImage(String imageId, final Promise promise) {
		try {
			// The image id is resolved to a URI, and its protocol is removed to give the file name
			// handed to the chat library.
			String uri = idToUri(imageId);
			String fileName = FileNameUtils.removeProtocol(uri);

			getFrmMdcApp().gchatUpdateProfileImage(fileName, new GChat.UpdateProfileCallback() {
				@Override
				public void onUpdated() {
					promise.resolve(null);
				}

				@Override
				public void onException(Exception e) {
					ModuleException ex = GChatModuleErrors.genericException(e.getMessage());
					promise.reject(ex.getCode(), ex.getMessage());
				}
			});

		} catch (Exception e) {
			ModuleException ex = GChatModuleErrors.genericException(e.getMessage());
			promise.reject(ex.getCode(), ex.getMessage());
		}
	}


	@ReactMethod
	public void updateProfileStatus(String newStatus, final Promise promise) {
		// Calls the GChat singleton directly instead of going through FrmMdcApp as the other
		// methods do.
		GChat.getInstance().updateProfileStatus(newStatus, new GChat.UpdateProfileCallback() {
			@Override
			public void onUpdated() {
				promise.resolve(null);
			}

			@Override
			public void onException(Exception e) {
				ModuleException ex = GChatModuleErrors.genericException(e.getMessage());
				promise.reject(ex.getCode(), ex.getMessage());
			}
		});
	}


	@ReactMethod
	public void getUnreadMessageCount(final Promise promise) {
		// Reads the count synchronously on the calling thread and resolves with it; this call
		// never rejects.
		int count = GChat.getInstance().getUnreadMessageCount();
		promise.resolve(count);
	}


	@NonNull
	@Override
	public String getName() {
		return NAME;
	}
}
