/*
 * Shows one folio full screen. onCreate finds the folio from the launch intent, either by id in
 * the library model or by reading a manifest under a directory or URI. It then sets up the HUD,
 * the orientation lock, the navigation listeners, the folio view controller and tap handling, and
 * starts a background parse beginning at the reader's current article. A lock guards the single
 * parse operation, which is cancelled when replaced or when the activity goes away. Signal
 * callbacks are posted back to the UI thread. A mismatch between the displayed orientation and the
 * device triggers a posted recreate, and onPause saves the folio on the executor.
 */
package com.quaronia.popmovie.folioview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.quaronia.popmovie.MainApplication;
import com.quaronia.popmovie.R;
import com.quaronia.popmovie.content.ContentFactory;
import com.quaronia.popmovie.content.MediaPlaybackManager;
import com.quaronia.popmovie.content.RendererFactory;
import com.quaronia.popmovie.debug.log.DpsLog;
import com.quaronia.popmovie.debug.log.DpsLogCategory;
import com.quaronia.popmovie.foliomodel.SupportedOrientations;
import com.quaronia.popmovie.foliomodel.parser.FolioReaderException;
import com.quaronia.popmovie.foliomodel.parser.FolioXmlReader;
import com.quaronia.popmovie.folioview.controller.FolioViewController;
import com.quaronia.popmovie.folioview.controller.HudViewController;
import com.quaronia.popmovie.folioview.controller.NavigationController;
import com.quaronia.popmovie.folioview.controller.ViewControllerFactory;
import com.quaronia.popmovie.folioview.gesture.FolioViewGestureDetector;
import com.quaronia.popmovie.folioview.gesture.FolioViewGestureListener;
import com.quaronia.popmovie.folioview.model.FolioViewModel;
import com.quaronia.popmovie.folioview.view.FolioDrawerLayout;
import com.quaronia.popmovie.image.BitmapFactory;
import com.quaronia.popmovie.image.BitmapPool;
import com.quaronia.popmovie.library.model.LibraryModel;
import com.quaronia.popmovie.library.operation.FolioParse;
import com.quaronia.popmovie.library.operation.Operation;
import com.quaronia.popmovie.library.operation.OperationFactory;
import com.quaronia.popmovie.model.Article;
import com.quaronia.popmovie.model.ContentImpl;
import com.quaronia.popmovie.model.Folio;
import com.quaronia.popmovie.model.FolioPart;
import com.quaronia.popmovie.model.Orientation;
import com.quaronia.popmovie.model.ScrollPosition;
import com.quaronia.popmovie.pdf.PdfManager;
import com.quaronia.popmovie.persistence.PersistenceManager;
import com.quaronia.popmovie.signal.Signal;
import com.quaronia.popmovie.utils.DeviceUtils;
import com.quaronia.popmovie.utils.DpsActivity;
import com.quaronia.popmovie.utils.ModificationKey;
import com.quaronia.popmovie.utils.StorageLocation;
import com.quaronia.popmovie.utils.StorageUtils;
import com.quaronia.popmovie.utils.concurrent.BackgroundExecutor;
import com.quaronia.popmovie.utils.concurrent.ThreadUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Map;

import javax.inject.Inject;

public class FolioActivity extends DpsActivity {

	/**
	 * Stays null when onCreate returns early, either because rotation is needed or because setup
	 * stopped. The options menu and onDestroy check for that.
	 */
	private FolioViewController _folioViewController;

	@Inject ViewControllerFactory _controllerFactory;
	@Inject ThreadUtils _threadUtils;
	@Inject NavigationController _navigationController;
	@Inject StorageUtils _storageUtils;
	@Inject ContentFactory _contentFactory;
	@Inject FolioXmlReader _folioXmlReader;
	@Inject OperationFactory _operationFactory;
	@Inject BackgroundExecutor _executor;
	@Inject DeviceUtils _deviceUtils;
	@Inject FolioViewModel _viewModel;
	@Inject RendererFactory _rendererFactory;
	@Inject LibraryModel _libraryModel;
	@Inject BitmapFactory _bitmapFactory;
	@Inject BitmapPool _bitmapPool;
	@Inject PdfManager _pdfManager;
	@Inject MediaPlaybackManager _mediaPlaybackManager;
	@Inject PersistenceManager _persistenceManager;
	@Inject FolioViewGestureDetector _gestureDetector;
	@Inject FolioViewGestureListener _gestureListener;

	/**
	 * Set in onCreate once a viewable folio is found, and used for every HUD show, hide and timer
	 * call in this class.
	 */
	private HudViewController _hudController;
	/**
	 * The parse currently running. onCreate, onDestroy and the completion handler all read and
	 * replace it only while holding _folioParseOperationLock.
	 */
	private FolioParse _folioParseOperation;
	private final Object _folioParseOperationLock = new Object();

	/**
	 * Added with addOnce, so it runs for a single completion. It clears the stored operation under
	 * the lock, logs the folio id, or <unknown> if the field was already cleared, and follows the
	 * error path only when the operation reports a throwable.
	 */
	private final Signal.Handler<Operation<FolioParse.Progress>> _folioParseHandler = new Signal.Handler<Operation<FolioParse.Progress>>() {
		@Override
		public void onDispatch(Operation<FolioParse.Progress> operation) {
			String folioId = null;
			synchronized (_folioParseOperationLock) {
				if (_folioParseOperation != null) {
					folioId = _folioParseOperation.getFolioId();
				}
				_folioParseOperation = null;
			}
			DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Lazy parse of %s completed!", folioId == null ? "<unknown>" : folioId);
			Throwable throwable = operation.getThrowable();
			if (throwable != null) {
				postParseError(throwable);
			}
		}
	};

	public FolioActivity() {
		super();
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The result is null when extras are missing or the folio can't be found or read. A folio
		// that is not viewable is treated the same way: the error is logged and the activity
		// finishes.
		Folio folio = getFolioFromExtras(getIntent().getExtras());
		if ((folio != null) && folio.isViewable()) {
			_viewModel.setCurrentFolio(folio);
			// On every storage change, looks up the current folio's volume. If the location is
			// gone or no longer writable, the activity finishes.
			_storageChangedHandler = new Signal.Handler<Void>() {

				@Override
				public void onDispatch(Void nothing) {
					Folio modelFolio = _viewModel.getCurrentFolio();
					if (modelFolio != null) {
						StorageLocation location = _storageUtils.getLocation(modelFolio.getVolumeId());
						if ((location == null) || !location.canWrite()) {
							DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Storage location removed");
							finish();
						}
					}
				}
			};
			_storageUtils.getStorageChangedSignal().add(_storageChangedHandler);
			_hudController = _controllerFactory.createHudViewController(this, folio);

			// The HUD starts hidden. A confirmed single tap that no view handled toggles it later.
			_hudController.hideHud();
			SupportedOrientations orientationToRequest = _viewModel.getOrientationToRequest();

			// NONE means no orientation can be requested, so an error toast is shown and the
			// activity closes without building any views.
			if (orientationToRequest == SupportedOrientations.NONE) {
				DpsLog.toast(DpsLogCategory.FOLIO_VIEW, getString(R.string.folio_view_multi_orientation_error_message));

				finish();
			} else {
				// _activityNeedsRotation becomes true only when the folio is locked to one
				// orientation and the device is in the other, e.g. PORTRAIT_ONLY while LANDSCAPE.
				// Otherwise it keeps its false default.
				Orientation currentOrientation = _deviceUtils.getCurrentOrientation();
				if (orientationToRequest == SupportedOrientations.PORTRAIT_ONLY) {
					_activityNeedsRotation = (currentOrientation == Orientation.LANDSCAPE);
				} else if (orientationToRequest == SupportedOrientations.LANDSCAPE_ONLY) {
					_activityNeedsRotation = (currentOrientation == Orientation.PORTRAIT);
				}

				// When rotation is needed, the view setup below is skipped on this pass. onDestroy
				// checks the same flag so it never removes navigation handlers that were never
				// added.
				_deviceUtils.setRequestedOrientation(this, orientationToRequest, true);

				if (!_activityNeedsRotation) {
					setVolumeControlStream(AudioManager.STREAM_MUSIC);		// make sure volume rocker buttons use media volume

					_navigationController.setCurrentFolio(folio);
					_navigationController.getNewPositionSavedSignal().add(_backStackSavedHandler);
					_navigationController.getNavigatedBackSignal().add(_navigatedBackHandler);
					_folioViewController = _controllerFactory.createFolioController(folio, this);

					// The controller's root view is cast to FolioDrawerLayout. toggleToc uses its
					// left drawer as the table of contents.
					_contentView = (FolioDrawerLayout)_folioViewController.getView();
					setContentView(_contentView);

					// Stores the orientation the views were built for, so shouldRecreate can later
					// detect a mismatch with the device.
					_viewModel.setCurrentOrientation(currentOrientation);

					_gestureListener.setRoot(_contentView);
					// This listener receives only taps that nothing else handled.
					_gestureListener.setUnhandledOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
						@Override
						public boolean onSingleTapConfirmed(MotionEvent e) {
							// A confirmed single tap first hides the soft keyboard and clears
							// focus, so tapping away from a text field ends editing before the HUD
							// toggles.
							InputMethodManager imm = (InputMethodManager) FolioActivity.this.getSystemService(
									Context.INPUT_METHOD_SERVICE);
							View focus = FolioActivity.this.getCurrentFocus();
							if (focus != null) {
								imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
								focus.clearFocus();
							}

							// If there is a hud, toggle it.
							boolean handled = false;
							if (_hudController != null) {
								if (_hudController.hudIsVisible()) {
									_hudController.hideHud();
								} else {
									_hudController.showHud();
								}
								handled = true;
							}

							return handled;
						}

						@Override
						public boolean onDoubleTap(MotionEvent e) {
							return false;
						}

						@Override
						public boolean onDoubleTapEvent(MotionEvent e) {
							return false;
						}
					});

					// Chooses where the parse starts. A folio at its beginning starts from 0, or
					// from its last article if right-bound (12 articles gives index 11). A saved
					// position supplies its own focus index.
					final String folioId = folio.getId();
					int focusIndex = 0;
					ScrollPosition scrollPosition = folio.getScrollPosition();
					if (scrollPosition.equals(ScrollPosition.BEGINNING)) {
						if (folio.isRightBinding()) {
							focusIndex = folio.getArticles().size()-1;
						}
					} else {
						focusIndex = folio.getScrollPosition().getFocusIndex();
					}

					// Under the lock, any earlier parse is cancelled and replaced, so at most one
					// is stored. The completion handler is attached before start, so it is already
					// in place when the work finishes.
					synchronized (_folioParseOperationLock) {
						if (_folioParseOperation != null) {
							_folioParseOperation.cancel();
							_folioParseOperation = null;
						}
						_folioParseOperation = _operationFactory.createFolioParse(folio, focusIndex);
						_folioParseOperation.getWorkDoneSignal().addOnce(_folioParseHandler);
						DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Kicking off lazy parse of %s...", folioId);
						try {
							_folioParseOperation.start(_executor);
						} catch (Operation.DoubleStartException exception) {
							DpsLog.e(DpsLogCategory.FOLIO_VIEW, exception);
						}
					}
				}
			}
		} else {
			DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Failed to load a folio from the Activity extras");
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume hides the HUD, then schedules a recreate if the displayed orientation no
		// longer matches the device while the screen is on and unlocked.
		_hudController.hideHud();
		if (shouldRecreate()) {
			recreateActivity();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumed go to the injected gesture detector, and its result is
		// returned as whether the event was handled.
		return _gestureDetector.onTouchEvent(event);
	}

	/**
	 * Accepts two launch forms. One is a folioId looked up in the library model. The other is a
	 * folio_dir, given as a Uri or any object, with an optional folio_scheme (default file) and
	 * folio_manifest (default Folio.xml). Every failure returns null.
	 */
	private Folio getFolioFromExtras(Bundle extras) {
		Folio folio = null;

		if (extras == null) {
			DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, "Bundle extras are null. Arguments are required to start the folio activity");
		} else {
			// check if a folioId was supplied
			String folioId = extras.getString("folioId");
			if (folioId != null) {
				// An unknown id yields whatever the map returns for a missing key.
				folio = _libraryModel.getFolios().get(folioId);

			} else {
				Object root = extras.get("folio_dir");
				if (root == null) {
					DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, "Folio root directory was null");
				} else {
					Object scheme = extras.get("folio_scheme");
					String folioScheme = (scheme instanceof String) ? (String)scheme : "file";
					Object manifestName = extras.get("folio_manifest");
					String folioManifest = (manifestName instanceof String) ? (String)manifestName : "Folio.xml";

					Uri uroot;
					if (root instanceof Uri)
						uroot = (Uri)root;
					else
						uroot = Uri.parse(folioScheme + "://" + root.toString());

					Uri manifest = Uri.withAppendedPath(uroot, folioManifest);
					try {
						InputStream is = getApplicationContext().getContentResolver().openInputStream(manifest);

						folio = _folioXmlReader.readTopLevelFolioXml(is, uroot);

						// Mark folio as installed so its file paths will work correctly.
						try {
							// use this trick to get access to key
							final Field mkField = ContentImpl.class.getDeclaredField("modificationKey");
							mkField.setAccessible(true);
							ModificationKey mkey = (ModificationKey) mkField.get(folio);

							folio.setInstalled(mkey, true);
							folio.setViewable(mkey, true);
							folio.setVolumeId(mkey, "internal");
							Map<String, FolioPart> parts = folio.getPartsMap();
							for (String k : parts.keySet()) {
								FolioPart p = parts.get(k);
								p.setInstalled(mkey, true);
							}
						} catch (Exception e) {
							DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
							// Any failure while reading the key or calling the setters discards
							// the parsed folio, so a partly marked folio is never returned.
							folio = null;
						}

					} catch (FolioReaderException e) {
						// Manifest parse errors and a missing manifest are only logged, and folio
						// stays null.
						DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
					} catch (FileNotFoundException e) {
						DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
					}
				}
			}
		}

		return folio;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Full screen is applied again whenever the window regains focus while the HUD is hidden,
		// e.g. after a dialog closes.
		if (hasFocus && !_hudController.hudIsVisible()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		final Folio folio = _viewModel.getCurrentFolio();
		if (folio != null) {
			// The folio is persisted on the background executor, off the UI thread, and a
			// SQLException is only logged.
			_executor.execute(new Runnable() {
				@Override
				public void run() {
					DpsLog.d(DpsLogCategory.FOLIO_VIEWMODEL, "Persisting folio model for folio view: id = %s",
							folio.getId());
					try {
						folio.persist();
					} catch (SQLException e) {
						DpsLog.e(DpsLogCategory.DATABASE, e);
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup runs only when the activity is finishing or being rebuilt for a configuration
		// change.
		if (isFinishing() || isChangingConfigurations()) {
			synchronized (_folioParseOperationLock) {
				if (_folioParseOperation != null) {
					_folioParseOperation.cancel();
					_folioParseOperation = null;
				}
			}
			if (_folioViewController != null) {
				_folioViewController.onDestroy();
				_folioViewController = null;
			}
			// Releases the renderer and bitmap resources and clears the view model's folio and
			// orientation, so the next instance starts from an empty model.
			_rendererFactory.releaseResources();
			_bitmapFactory.releaseResources(false);
			_viewModel.setCurrentFolio(null);
			_viewModel.setCurrentOrientation(null);

			// The navigation handlers were added only when no rotation was needed, so removing
			// them follows the same flag.
			if (!_activityNeedsRotation) {
				_navigationController.getNewPositionSavedSignal().remove(_backStackSavedHandler);
				_navigationController.getNavigatedBackSignal().remove(_navigatedBackHandler);
			}
			_storageUtils.getStorageChangedSignal().remove(_storageChangedHandler);
		}
	}

	private MenuItem _backButton = null;
	private boolean _activityNeedsRotation = false;
	private FolioDrawerLayout _contentView = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Without a controller, whether because rotation is pending or setup stopped, no menu
		// items are added.
		if (_folioViewController != null) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.folio_view, menu);
			menu.removeItem(R.id.action_about);
			_backButton = menu.findItem(R.id.action_back);
			// The back item is visible only while a previous reading position exists. The two
			// navigation handlers change its visibility later.
			_backButton.setVisible(_navigationController.canGoToPreviousReadingPosition());
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_about:
				showAboutDialog();
				break;

			case R.id.action_table_of_contents:
				toggleToc();
				break;

			case R.id.action_back:
				_navigationController.goToLastSavedPosition();
				break;

			case android.R.id.home:
				_navigationController.gotoLibrary();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onNewIntent()", getClass().getSimpleName(), Integer.toHexString(hashCode()));
		Bundle extras = intent.getExtras();
		Folio folio = getFolioFromExtras(extras);
		// Recreates when the intent resolves to a different folio object than the one shown, or
		// asks for a reset. setIntent comes first so the recreated instance reads the new extras.
		boolean isResetActivity = extras != null && extras.getBoolean("isResetActivity");
		if ((folio != null && folio != _viewModel.getCurrentFolio()) ||
				isResetActivity) {
			setIntent(intent);
			recreate();
		}
	}

	/**
	 * Called from the parse handler, so the toast and finish are posted to the UI thread.
	 */
	private void postParseError(Throwable throwable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DpsLog.toast(DpsLogCategory.FOLIO_VIEW, getString(R.string.folio_view_multi_orientation_error_message));
				finish();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onConfigurationChanged()", getClass().getSimpleName(), Integer.toHexString(hashCode()));
		super.onConfigurationChanged(newConfig);
		// Uses the same test as onResume, so a rotation only rebuilds the views when the displayed
		// orientation and the device differ.
		if (shouldRecreate()) {
			recreateActivity();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;

		// The hardware menu key toggles the table of contents instead of opening the options menu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleToc();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	private void toggleToc() {
		if (_contentView != null) {
			if (_contentView.isDrawerOpen(Gravity.LEFT)) {
				_contentView.closeDrawer(Gravity.LEFT);
			} else {
				_contentView.openDrawer(Gravity.LEFT);
			}
		}
		_hudController.hideHud();
	}

	private void showAboutDialog() {
		Folio folio = _viewModel.getCurrentFolio();
		if (folio != null) {
			String text = "Folio ID: " + folio.getLocalStorageId() + "\n";

			ScrollPosition scrollPos = folio.getScrollPosition();
			// The saved focus index picks the article whose id is shown in the dialog.
			Article article = folio.getArticles().get(scrollPos.getFocusIndex());
			text += "Article ID: " + article.getLocalStorageId();

			// The dialog is built on the app's current activity, as returned by MainApplication,
			// not on this instance directly.
			Activity ctx = MainApplication.getCurrentActivity();
			if (ctx != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(text)
						.setPositiveButton(R.string.notice_alert_dismiss, null)
						.show();
			} else {
				DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show about dialog because the currentActivity is null");
			}
		}
	}

	private boolean isDisplayedFolioOrientationMatchDeviceOrientation()
	{
		Orientation folioViewOrientation = _viewModel.getCurrentOrientation();
		Orientation deviceOrientation = _deviceUtils.getCurrentOrientation();

		return (deviceOrientation == folioViewOrientation);
	}

	private boolean shouldRecreate()
	{
		PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Recreates only while the keyguard is not showing and the screen is on, so a rotation
		// seen from the lock screen does not rebuild the folio.
		return !isActivityPaused() &&
				powerManager.isScreenOn() &&
				!isDisplayedFolioOrientationMatchDeviceOrientation();
	}

	private void recreateActivity()
	{
		// The recreate is posted to the UI thread instead of being called directly, so the current
		// callback returns first.
		_threadUtils.postOnUiThread(new Runnable() {
			@Override
			public void run() {
				recreate();
			}
		}, 1, false);
	}

	private boolean isActivityPaused()
	{
		KeyguardManager keyguardManager = (KeyguardManager)MainApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
		// Returns true while the lock screen restricts input. That case is treated as paused.
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * Menu updates are posted to the UI thread. Saving a new position reveals the back item if the
	 * menu exists and the item is hidden.
	 */
	private final Signal.Handler<Void> _backStackSavedHandler = new Signal.Handler<Void>() {
		@Override
		public void onDispatch(Void nothing) {
			_threadUtils.runOnUiThread(new Runnable() {
				public void run() {
					if (_backButton != null && !_backButton.isVisible()) {
						_backButton.setVisible(true);
					}
				}
			});
		}
	};

	/**
	 * After navigating back, the back item is hidden once no earlier position remains, and the HUD
	 * timer is started.
	 */
	private final Signal.Handler<Void> _navigatedBackHandler = new Signal.Handler<Void>() {
		@Override
		public void onDispatch(Void nothing) {
			_threadUtils.runOnUiThread(new Runnable() {
				public void run() {
					if (!_navigationController.canGoToPreviousReadingPosition()) {
						_backButton.setVisible(false);
					}
					_hudController.startHudTimer();
				}
			});
		}
	};

	/**
	 * Created in onCreate only for a viewable folio, and removed from the storage signal in
	 * onDestroy.
	 */
	private Signal.Handler<Void> _storageChangedHandler = null;

}
