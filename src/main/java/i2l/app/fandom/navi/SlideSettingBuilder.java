/*
 * Builds the settings part of a navigation drawer and keeps it in step with login, push, news and
 * cafe-membership state. The constructor inflates each drawer row once into the two given
 * containers. Public setters later show, hide or refresh those same rows by finding them by id.
 * The rows read their state from LoginStatusInfo, SharedPrefAppInfo and BuilderDao and pass
 * changes on to FandomAPI, GCMConnector or the ActionServiceDo service. A local broadcast receiver
 * redraws rows when other parts of the app announce changes. Whoever owns this builder must call
 * unRegisterReciver when it is done with it so the receiver is released.
 */
package i2l.app.fandom.navi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.lib.http.CookieHelper;
import common.lib.utility.CommonDialog;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;
import common.lib.widget.WebImage;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.api.GCMConnector;
import i2l.app.fandom.app.CafeController;
import i2l.app.fandom.bean.BeanCafeInfo;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.dao.LoginStatusInfo;
import i2l.app.fandom.dao.PushHistoryDao;
import i2l.app.fandom.dao.SharedPrefAppInfo;
import i2l.app.fandom.listener.IAPIListener;
import i2l.app.fandom.listener.IActionCallBackListener;
import i2l.app.fandom.login.LoginDialog;
import i2l.app.fandom.menu.FragCafeHome;
import i2l.app.fandom.service.ActionServiceDo;
import i2l.app.fandom.widget.OkCancelPopupDialog;
import i2l.app.fandom.widget.UserSelectBoardDialog;

/**
 * Holds the host activity and the drawer it lives in; every method here touches views, so it is
 * meant to be used on the UI thread.
 */
public class SlideSettingBuilder {
	private FragmentActivity mAct;
	/**
	 * Container that receives the user, login, news, push, board and join rows in the order the
	 * constructor adds them.
	 */
	private ViewGroup mSettingItem;
	private ViewGroup mSettingVersion;
	private SharedPrefAppInfo mAppInfoDB;
	/**
	 * Non-null only while registered with LocalBroadcastManager; registerMainReceiver and
	 * unRegisterReciver use this to avoid registering twice or unregistering twice.
	 */
	private BroadcastReceiver mReceiver; 
	private DrawerLayout mLayoutDrawer;
	
	/**
	 * Throws a bare Exception when any argument is null, so callers must be ready to drop the
	 * drawer settings when construction fails.
	 */
	public SlideSettingBuilder(FragmentActivity act, ViewGroup parent, DrawerLayout layoutDrawer) throws Exception {
		mAct = act;
		mLayoutDrawer = layoutDrawer;
		if(mAct == null
				|| parent == null
					|| mLayoutDrawer == null) {
			Util.showStackTrace("SlideSettingBuilder parameter is invalidation", true);
			throw new Exception();
		}
		
		// Either lookup may return null if the parent layout lacks the id; later calls on these
		// containers would then fail.
		mSettingItem = (ViewGroup)parent.findViewById(R.id.layoutSettingItem);
		mSettingVersion = (ViewGroup)parent.findViewById(R.id.layoutSettingVersion);
		mAppInfoDB = SharedPrefAppInfo.getInstance(act.getApplicationContext());
		
		// Each setter appends its row to mSettingItem, so this call order fixes the top-to-bottom
		// order of the rows. The rows passed false are still inflated here, only hidden, so later
		// calls find them by id instead of adding duplicates.
		setUserView();
		setLoginView();
		setNotificationNetworkView();
		setNewsView(false);
		setNotificationPushView(false);
		setSelectBoardView(false);
		setCafeJoinView(false);
		setVersion();
		registerMainReceiver();
	}
	
	/**
	 * Rebuilds the user header and the login/logout row from the current LoginStatusInfo. It runs
	 * at construction, after logout and whenever a VALID_LOGIN_UI broadcast arrives.
	 */
	public void syncLoginUI() {
		WebImage imgUserThumb = (WebImage)mSettingItem.findViewById(R.id.imgUserThumb);
		ImageView btnModifyProfile = (ImageView)mSettingItem.findViewById(R.id.btnModifyProfile);
		TextView txtUserId = (TextView)mSettingItem.findViewById(R.id.txtUserId);
		TextView txtUserEmail = (TextView)mSettingItem.findViewById(R.id.txtUserEmail);
		LinearLayout layoutDrawerLogin = (LinearLayout)mSettingItem.findViewById(R.id.layoutDrawerLogin);
		TextView txtLogin = (TextView)mSettingItem.findViewById(R.id.txtLogin);
		// The home button depends on login state too, so it is refreshed on every sync.
		setMyHome();
		
		// The views are looked up by id and may be missing from the layout, so each branch touches
		// a view only when it was found.
		if(LoginStatusInfo.getInstance(mAct.getApplicationContext()).isLogin()) {
			if (imgUserThumb != null) {
				// A thumbnail that Util.IsEmpty turns into an empty string shows the bundled
				// default image instead of loading a URL.
				if(!Util.IsEmpty(LoginStatusInfo.getInstance(mAct.getApplicationContext()).getUserThumb()).equals("")) {
					imgUserThumb.load(LoginStatusInfo.getInstance(mAct.getApplicationContext()).getUserThumb()
							, true, true, R.drawable.img_user_defalut);
				} else {
					imgUserThumb.setImageResource(R.drawable.img_user_defalut);
				}
			}
			if (btnModifyProfile != null) {
				btnModifyProfile.setVisibility(View.VISIBLE);
				btnModifyProfile.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mAct, ActModifyProfile.class);
						mAct.startActivity(intent);
					}
				});
			}
			if (txtUserId != null) {
				txtUserId.setText(LoginStatusInfo.getInstance(mAct.getApplicationContext()).getUserNickname());
				txtUserId.setVisibility(View.VISIBLE);
			}
			if (txtUserEmail != null) {
				txtUserEmail.setText(LoginStatusInfo.getInstance(mAct.getApplicationContext()).getUserEmail());
				txtUserEmail.setVisibility(View.VISIBLE);
			}
			if (txtLogin != null) {
				txtLogin.setText(R.string.logout);
			}
			if (layoutDrawerLogin != null) {
				// When logged in, tapping the row starts a LogoutTask. The task redraws this UI
				// itself once the server confirms the logout.
				layoutDrawerLogin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new LogoutTask().execute();
					}
				});
			}
		} else {
			if (imgUserThumb != null) {
				imgUserThumb.setEmptyView(R.drawable.img_user_defalut);
			}
			if (btnModifyProfile != null) {
				btnModifyProfile.setOnClickListener(null);
				btnModifyProfile.setVisibility(View.GONE);
			}
			if (txtUserId != null) {
				txtUserId.setVisibility(View.GONE);
			}
			if (txtUserEmail != null) {
				txtUserEmail.setVisibility(View.GONE);
			}
			if (txtLogin != null) {
				txtLogin.setText(R.string.login);
			}
			
			if (layoutDrawerLogin != null) {
				// Every sync replaces this listener, so a tap always runs the action for the
				// current state, login or logout.
				layoutDrawerLogin.setOnClickListener(new View.OnClickListener() {
					@Override
					@SuppressLint("CommitTransaction")
					public void onClick(View v) {				
						LoginDialog dialog = LoginDialog.getInstance();
						dialog.setLoginCallBack(new LoginDialog.LoginCallBackListener() {
							@Override
							public void loginResult(int resCode, String resMsg) {
								// Only success is acted on. Failure codes leave the drawer open
								// and do nothing else.
								switch(resCode) {
								case FandomAPI.RESULT_CODE_SUCCESS:
									mLayoutDrawer.closeDrawers();
									// For a non-group app, the cafe is opened after login only
									// when its home fragment is not already in the fragment
									// manager, so it is not stacked twice.
									if(!BuilderDao.getInstance().isGroupApp()
											&& mAct.getSupportFragmentManager().findFragmentByTag(FragCafeHome.class.getName()) == null) {
										CafeController cafeController = new CafeController(mAct);
										cafeController.startCafe(BuilderDao.getInstance().getCafeInfo(), false);
									}
									break;
								default:
									break;
								}
							}
						});
						dialog.show(mAct.getSupportFragmentManager(), LoginDialog.class.getName());
					}
				});
			}
		}
	}
	
	/**
	 * Shows the home button only when all three hold: the user is logged in, the show_home string
	 * resource reads exactly "true", and a cafe is loaded. In every other case it hides the
	 * button.
	 */
	public void setMyHome() {
		ImageView btnMyHome = (ImageView)mSettingItem.findViewById(R.id.btnMyHome);
		if (btnMyHome != null) {
			if (LoginStatusInfo.getInstance(mAct.getApplicationContext()).isLogin() &&
					mAct.getResources().getString(R.string.show_home).equals("true") &&
					BuilderDao.getInstance().getCafeInfo() != null) {
				// The listener is attached only when the button changes from hidden to visible, so
				// repeated calls do not replace it.
				if (btnMyHome.getVisibility() != View.VISIBLE) {
					btnMyHome.setVisibility(View.VISIBLE);
					btnMyHome.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mAct, ActMyHome.class);
							// The cafe index is read at click time, not at setup, so the activity
							// receives whichever cafe is current when tapped.
							intent.putExtra("APP_IDX", BuilderDao.getInstance().getCafeInfo().getIdx());
							mAct.startActivity(intent);
						}
					});
				}
			} else {
				// INVISIBLE rather than GONE keeps the button's space in the layout. The old
				// listener stays attached, but a hidden view receives no taps.
				btnMyHome.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void setUserView() {
		View view = View.inflate(mAct, R.layout.drawer_user_info, null);
		mSettingItem.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Inflating with attachToRoot true adds the row straight to mSettingItem; syncLoginUI then
	 * finds its views by id.
	 */
	private void setLoginView() {
		LayoutInflater inflater = LayoutInflater.from(mAct);
		inflater.inflate(R.layout.drawer_item_login, mSettingItem, true);
		syncLoginUI();
	}
	
	private void setNotificationNetworkView() {
		LayoutInflater inflater = LayoutInflater.from(mAct);
		View view = inflater.inflate(R.layout.drawer_item_alert_network, mSettingItem, true);
		CheckBox checkBoxNetwork = (CheckBox)view.findViewById(R.id.checkBoxNetwork);
		checkBoxNetwork.setTag(FandomConstant.DRAWER_MENU.NOTIFICATION_NETWORK.value());
		// The listener is attached before the stored value is applied, so setChecked writes the
		// same value back to SharedPrefAppInfo.
		checkBoxNetwork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mAppInfoDB.setNotificationNetwork(isChecked);
			}
		});
		if (mAppInfoDB.getNotificationNetwork()) {
			checkBoxNetwork.setChecked(true);
		} else {
			checkBoxNetwork.setChecked(false);
		}
	}
	
	/**
	 * Shows or hides the news row without forcing the unread count to be reloaded.
	 */
	public void setNewsView(boolean isShow) {
		setNewsView(isShow, false);
	}
	
	/**
	 * The row is inflated on the first call only. After that it is found again by its
	 * layoutPushHistory id.
	 */
	public void setNewsView(boolean isShow, boolean refresh) {
		View view = null;
		if (mSettingItem.findViewById(R.id.layoutPushHistory) == null) {
			LayoutInflater inflater = LayoutInflater.from(mAct);
			inflater.inflate(R.layout.drawer_item_news, mSettingItem, true);
			view = mSettingItem.findViewById(R.id.layoutPushHistory);
		} else {
			view = mSettingItem.findViewById(R.id.layoutPushHistory);
		}
		
		if (isShow) {
			if (BuilderDao.getInstance().getCafeInfo() != null) {
				// The count is reloaded only when the row is shown from a GONE state or when
				// refresh is set, which is the case for UPDATE_NEWS_COUNT broadcasts. A row that
				// is already visible keeps its text otherwise.
				if (view.getVisibility() == View.GONE || refresh) {
					view.setVisibility(View.VISIBLE);
					// View.findViewById returns the view itself when the id matches, so this is
					// the same row found above.
					LinearLayout layoutPushHistory = (LinearLayout)view.findViewById(R.id.layoutPushHistory);
					TextView txtPushCount = (TextView)view.findViewById(R.id.txtPushCount);
					layoutPushHistory.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mAct.getApplicationContext(), ActNewsHistory.class);
							mAct.startActivity(intent);
						}
					});
					PushHistoryDao dao = new PushHistoryDao(mAct.getApplicationContext());
					long pushCount = dao.getCafeNotReadPushHistoryCount(BuilderDao.getInstance().getCafeInfo().getIdx());
					// Counts are capped for display: 100 or 250 unread shows "99+", while 42 shows
					// "42".
					if (pushCount >= 100) {
						txtPushCount.setText("99+");
					} else {
						txtPushCount.setText(Long.toString(pushCount));
					}
					// The DAO is opened for each refresh and closed once the count is read.
					dao.close();
				}
			} else {
				view.setVisibility(View.GONE);
			}
		} else {
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the push settings row. The main switch is always shown, and the NEWARTICLE push type
	 * adds two more switches for new contents and comment likes.
	 */
	public void setNotificationPushView(boolean isShow) {	
		View view = null;
		// The presence of checkBoxPush tells whether the push layout has already been inflated.
		if (mSettingItem.findViewById(R.id.checkBoxPush) == null) {
			LayoutInflater inflater = LayoutInflater.from(mAct);
			inflater.inflate(R.layout.drawer_item_alert_push, mSettingItem, true);
			view = mSettingItem.findViewById(R.id.layoutSetPush);
		} else {
			view = mSettingItem.findViewById(R.id.layoutSetPush);
		}
		
		if (isShow) {
			if (BuilderDao.getInstance().getCafeInfo() != null) {
				LinearLayout layoutSetPush = (LinearLayout)view.findViewById(R.id.layoutSetPush);
				ImageView imgSettingPush = (ImageView)view.findViewById(R.id.imgSettingPush);
				TextView txtSettingPush = (TextView)view.findViewById(R.id.txtSettingPush);
				CheckBox checkBoxPush = (CheckBox)view.findViewById(R.id.checkBoxPush);
				FrameLayout layoutPushContainer = (FrameLayout)view.findViewById(R.id.layoutPushContainer);
				// The listener is detached before setChecked, because setChecked fires it on a
				// state change and would otherwise send the stored value straight back to the
				// service.
				checkBoxPush.setOnCheckedChangeListener(null);
				
				if (mAppInfoDB.getNotificationGCM(BuilderDao.getInstance().getCafeInfo().getIdx())) {
					checkBoxPush.setChecked(true);
				} else {
					checkBoxPush.setChecked(false);
				}
				
				checkBoxPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// With no stored endpoint, turning push on first registers with the GCM
						// server. Every other change, including turning it off, is sent to
						// ActionServiceDo with the new state.
						if (mAppInfoDB.getGCMEndpoinArn().equals("") && isChecked) {
							GCMConnector.registerGCMServer(mAct.getApplicationContext(), true);
						} else {
							Intent service = new Intent(mAct.getApplicationContext(), ActionServiceDo.class);
							service.putExtra("ACTION_TYPE", FandomConstant.ACTION_REGISTE_PUSH_APP);
							service.putExtra("NOTIFICATION_PUSH", isChecked);
							mAct.startService(service);
						}
					}
				});
				
				// BOARDS and BASIC show a plain row with no sub-options. NEWARTICLE highlights the
				// row and shows the sub-option container. Any other type keeps whatever styling
				// the row already had.
				switch(BuilderDao.getInstance().getCafeInfo().getPushType()) {
				case BOARDS:
				case BASIC:
					SystemUtil.setBackground(layoutSetPush, null);
					imgSettingPush.setImageResource(R.drawable.setting_ic_push);
					SystemUtil.setTextStyle(txtSettingPush, R.style.DrawerTxtItem);
					layoutPushContainer.setVisibility(View.GONE);
					break;
				case NEWARTICLE:
					SystemUtil.setBackground(layoutSetPush, new ColorDrawable(SystemUtil.getColor(mAct, R.color.drawer_bg_inner)));
					imgSettingPush.setImageResource(R.drawable.setting_ic_push_focus);
					SystemUtil.setTextStyle(txtSettingPush, R.style.DrawerTxtItemSelected);
					layoutPushContainer.setVisibility(View.VISIBLE);
					// The sub-option layout is inflated into the container only once, so repeated
					// refreshes reuse the same two checkboxes.
					if (layoutPushContainer.findViewById(R.id.checkBoxPushNewCt) == null) {
						LayoutInflater inflater = LayoutInflater.from(mAct);
						inflater.inflate(R.layout.drawer_item_newarticle_push, layoutPushContainer, true);
					}
					CheckBox checkBoxPushNewCt = (CheckBox)view.findViewById(R.id.checkBoxPushNewCt);
					CheckBox checkBoxPushCmtLik = (CheckBox)view.findViewById(R.id.checkBoxPushCmtLik);
					// Both listeners are detached before the stored values are applied, for the
					// same reason as the main switch.
					checkBoxPushNewCt.setOnCheckedChangeListener(null);
					checkBoxPushCmtLik.setOnCheckedChangeListener(null);
					
					if (mAppInfoDB.getPushNewContents(BuilderDao.getInstance().getCafeInfo().getIdx())) {
						checkBoxPushNewCt.setChecked(true);
					} else {
						checkBoxPushNewCt.setChecked(false);
					}
					
					if (mAppInfoDB.getPushCmtLike(BuilderDao.getInstance().getCafeInfo().getIdx())) {
						checkBoxPushCmtLik.setChecked(true);
					} else {
						checkBoxPushCmtLik.setChecked(false);
					}
					
					checkBoxPushNewCt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (mAppInfoDB.getGCMEndpoinArn().equals("") && isChecked) {
								GCMConnector.registerGCMServer(mAct.getApplicationContext(), false);
								// After starting registration the row is rebuilt, so the
								// checkboxes again show the stored values rather than the tap.
								setNotificationPushView(true);
							} else {
								Intent service = new Intent(mAct.getApplicationContext(), ActionServiceDo.class);
								service.putExtra("ACTION_TYPE", FandomConstant.ACTION_REGISTE_PUSH_NEW_CT);
								service.putExtra("NOTIFICATION_PUSH", isChecked);
								mAct.startService(service);
							}
						}
					});
					
					checkBoxPushCmtLik.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (mAppInfoDB.getGCMEndpoinArn().equals("") && isChecked) {
								GCMConnector.registerGCMServer(mAct.getApplicationContext(), false);
								setNotificationPushView(true);
							} else {
								Intent service = new Intent(mAct.getApplicationContext(), ActionServiceDo.class);
								service.putExtra("ACTION_TYPE", FandomConstant.ACTION_REGISTE_PUSH_CMT_LIKE);
								service.putExtra("NOTIFICATION_PUSH", isChecked);
								mAct.startService(service);
							}
						}
					});
					
					break;
				default:
					break;
				}
				
				// The row is made visible only after all listeners and styles are set.
				view.setVisibility(View.VISIBLE);
			} else {
				// When the row is hidden its main switch loses its listener, so no state change on
				// it reaches the service.
				view.setVisibility(View.GONE);
				if (mSettingItem.findViewById(R.id.checkBoxPush) != null) {
					CheckBox checkBoxPush = (CheckBox)view.findViewById(R.id.checkBoxPush);
					if (checkBoxPush != null) {
						checkBoxPush.setOnCheckedChangeListener(null);
					}
				}
			}
		} else {
			view.setVisibility(View.GONE);
			if (mSettingItem.findViewById(R.id.checkBoxPush) != null) {
				CheckBox checkBoxPush = (CheckBox)view.findViewById(R.id.checkBoxPush);
				if (checkBoxPush != null) {
					checkBoxPush.setOnCheckedChangeListener(null);
				}
			}
		}
	}
	
	/**
	 * Shows or hides the board-selection row; the row is inflated once and then found by id.
	 */
	public void setSelectBoardView(boolean isShow) {
		View view = null;
		if (mSettingItem.findViewById(R.id.layoutDrawerSelectBoard) == null) {
			LayoutInflater inflater = LayoutInflater.from(mAct);
			inflater.inflate(R.layout.drawer_item_select_board, mSettingItem, true);
		}
		view = mSettingItem.findViewById(R.id.layoutDrawerSelectBoard);
		
		if (isShow) {
			view.setVisibility(View.VISIBLE);
			// The click listener is replaced each time the row is shown.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserSelectBoardDialog dialog = new UserSelectBoardDialog();
					dialog.setCancelable(true);
					
					UserSelectBoardDialog.showUserSelectBoardDialog(mAct, new IActionCallBackListener() {
						@Override
						public void onActionCallBack() {
							// Once the user confirms a board selection, the menu info is reset and
							// MENU_RESET is broadcast so menu screens can rebuild.
							BuilderDao.getInstance().resetMenuInfoAtUserSelected(mAct);
							Intent intent = new Intent("i2l.app.fandom.MENU_RESET");
							LocalBroadcastManager.getInstance(mAct).sendBroadcast(intent);
						}
					}, dialog);
				}
			});
		} else {
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets the join button's label from the approval state: no approval state gives "join",
	 * approved gives "leave", and pending gives "standby", which also makes the button inert.
	 */
	public void setCafeJoinView(boolean isShowing) {
		boolean isStandby = false;
		View view = null;
		
		if(mSettingItem.findViewById(R.id.layoutJoinCafe) == null) {
			view = View.inflate(mAct, R.layout.drawer_join_cafe, null);
			// The row is 45dp tall. Its 20dp margins are set on the layout params the addView call
			// created, so the cast to MarginLayoutParams depends on mSettingItem creating
			// margin-capable params.
			mSettingItem.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)SystemUtil.convertDipToPixel(mAct, 45.0F)));
			int horizontalMargin = Util.convertDipToPixel(mAct.getApplicationContext(), 20.0F);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			mlp.setMargins(horizontalMargin, horizontalMargin, horizontalMargin, horizontalMargin);
			view.setLayoutParams(mlp);
		} else {
			view = mSettingItem.findViewById(R.id.layoutJoinCafe);
		}
		TextView txtCafeJoin = (TextView)view.findViewById(R.id.txtCafeJoin);
		
		if (!LoginStatusInfo.getInstance(mAct.getApplicationContext()).getApprovalState()) {
			txtCafeJoin.setText(R.string.join_cafe);
		} else {
			if (LoginStatusInfo.getInstance(mAct.getApplicationContext()).getUserApproval()) {
				txtCafeJoin.setText(R.string.leave_cafe);
			} else {
				txtCafeJoin.setText(R.string.join_standby);
				isStandby = true;
			}
		}
		
		if(isShowing) {
			// Shown only for a group app with a loaded cafe whose index is above zero. In any
			// other case with isShowing true, visibility and the listener stay as they were.
			if (BuilderDao.getInstance().isGroupApp() &&
					(BuilderDao.getInstance().getCafeInfo() != null && BuilderDao.getInstance().getCafeInfo().getIdx() > 0)) {
				if(!isStandby) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							boolean requestCafeApproval = false;
							//no resident
							if (!LoginStatusInfo.getInstance(mAct.getApplicationContext()).getApprovalState()) {
								requestCafeApproval = true;
							}
							// A user with no approval state requests membership at once. A member
							// must first confirm leaving in a dialog.
							if (requestCafeApproval) {
								requestCafeMember(v, true);
							} else {
								try {
									OkCancelPopupDialog dialog = OkCancelPopupDialog.getInstance(null,
											mAct.getResources().getString(R.string.delete_cafe_join),
											new IActionCallBackListener() {
												@Override
												public void onActionCallBack() {
													requestCafeMember(v, false);
												}
											});
									dialog.show(mAct.getSupportFragmentManager(), dialog.getClass().getName());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				} else {
					// While approval is pending, taps do nothing.
					view.setOnClickListener(null);
				}
				
				view.setVisibility(View.VISIBLE);
			}
		} else {
			// Hiding the row also removes its listener.
			view.setOnClickListener(null);
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the package version name with a "v" prefix, for example "v2.3.1".
	 */
	private void setVersion() {
		LayoutInflater inflater = LayoutInflater.from(mAct);
		View view = inflater.inflate(R.layout.drawer_item_service_name, mSettingVersion, true);
		TextView txtVersion = (TextView)view.findViewById(R.id.txtVersion);
		txtVersion.setText("v"+SystemUtil.getPackageVersionName(mAct.getApplicationContext()));
	}
	
	/**
	 * The receiver lives until unRegisterReciver is called; the null check keeps a second call
	 * from registering a second receiver.
	 */
	private void registerMainReceiver() {
		if (mReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("i2l.app.fandom.VALID_LOGIN_UI");
			filter.addAction("i2l.app.fandom.VALID_PUSH_UI");
			filter.addAction("i2l.app.fandom.CAFE_JOIN_UI");
			filter.addAction("i2l.app.fandom.UPDATE_NEWS_COUNT");
			
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Util.IsEmpty wraps the action before it is compared, so an intent with no
					// action matches none of the branches.
					if(Util.IsEmpty(intent.getAction()).equals("i2l.app.fandom.VALID_LOGIN_UI")) {
						// initialize login UI
						syncLoginUI();
					} else if(Util.IsEmpty(intent.getAction()).equals("i2l.app.fandom.VALID_PUSH_UI")) {
						// An error message attached to the broadcast is shown before the push row
						// is rebuilt.
						if (intent.getStringExtra("i2l.app.fandom.ERROR_PUSH_MSG") != null) {
							Toast.makeText(mAct, intent.getStringExtra("i2l.app.fandom.ERROR_PUSH_MSG"), Toast.LENGTH_SHORT).show();
						}
						setNotificationPushView(true);
					} else if(Util.IsEmpty(intent.getAction()).equals("i2l.app.fandom.CAFE_JOIN_UI")) {
						setCafeJoinView(true);
					} else if(Util.IsEmpty(intent.getAction()).equals("i2l.app.fandom.UPDATE_NEWS_COUNT")) {
						// A news count update applies only when its APP_IDX matches the loaded
						// cafe. A missing extra reads as 0, which a cafe index above zero never
						// matches.
						if (BuilderDao.getInstance().getCafeInfo() != null &&
								intent.getLongExtra("APP_IDX", 0) == BuilderDao.getInstance().getCafeInfo().getIdx()) {
							setNewsView(true, true);
						}
					}
				}
			};
			
			LocalBroadcastManager.getInstance(mAct).registerReceiver(mReceiver, filter);
		}
	}
	
	/**
	 * Must be called by the owner, typically when the host goes away, or LocalBroadcastManager
	 * keeps a reference to this builder and its activity.
	 */
	public void unRegisterReciver() {
		if(mReceiver != null) {
			LocalBroadcastManager.getInstance(mAct).unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	
	/**
	 * Joins the cafe when requestCafeApproval is true and leaves it otherwise. The tapped view is
	 * disabled so repeat taps cannot send a second request before this one finishes.
	 */
	private void requestCafeMember(final View v, final boolean requestCafeApproval) {
		v.setClickable(false);
		FandomAPI.getInstance(mAct.getApplicationContext()).cafeMember(requestCafeApproval,
				BuilderDao.getInstance().getCafeInfo().getIdx(), new IAPIListener() {			
			@Override
			public void onFail(int code, final String msg) {
				// Both callbacks post their work through the view so toasts and view changes run
				// on the UI thread. Each path re-enables the view when it finishes.
				v.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mAct, msg, Toast.LENGTH_SHORT).show();
						v.setClickable(true);
					}
				});
			}
			
			@Override
			public void onComplete() {
				v.post(new Runnable() {
					@Override
					public void run() {
						// The join row is redrawn first, so its label reflects the new membership
						// state.
						setCafeJoinView(true);
						boolean isPopbackStack = false;
						
						// Leaving a group app whose cafe requires approval clears the whole back
						// stack; popping with a null name and POP_BACK_STACK_INCLUSIVE removes
						// every entry.
						if (BuilderDao.getInstance().isGroupApp() && !requestCafeApproval) {
							BeanCafeInfo appInfo = BuilderDao.getInstance().getCafeInfo();
							if (appInfo != null && appInfo.isApprovalRequired()) {
								// 퇴장 후 카페로 진입이 되어야할 경우 TOP으로 이동한다.
								mAct.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
								isPopbackStack = true;
								mLayoutDrawer.closeDrawers();
							}
						} 
					
						// 그룹앱의 멤버십 설정이후 팝백스텍이 되지 않았다면.
						if(!isPopbackStack) {
							// to refresh contents avoid to pop back stack.
							LocalBroadcastManager.getInstance(mAct.getApplicationContext())
								.sendBroadcast(new Intent("i2l.app.fandom.CONTENTS_REFRESH"));
						}
						// Runs after either outcome, so the button becomes usable again.
						v.setClickable(true);
					}
				});
			}
		});
	}
	
	/**
	 * Logs out on a background thread and redraws the drawer on the UI thread. A dim dialog covers
	 * the screen while the request runs.
	 */
	public class LogoutTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Written in doInBackground and read in onPostExecute to build the failure message;
		 * AsyncTask makes the background write visible to the UI thread.
		 */
		String response;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonDialog.showDimTransparentDialog(mAct, true);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			response = FandomAPI.getInstance(mAct.getApplicationContext()).requestLogout();
			
			// Local user data, cafe data and cookies are cleared only after the server confirms
			// the logout. A failed request leaves the user logged in locally.
			if (FandomAPI.getInstance(mAct.getApplicationContext()).isSuccessAPI(response)) {
				LoginStatusInfo.getInstance(mAct.getApplicationContext()).resetUserInfo();
				LoginStatusInfo.getInstance(mAct.getApplicationContext()).resetUserCafeInfo();
				CookieHelper.removeCookie(mAct.getApplicationContext());
				// The push registration is sent again after the local data is cleared, now with no
				// logged-in user.
				FandomAPI.getInstance(mAct.getApplicationContext()).refreshPushToThirdPartyServer(
						GCMConnector.getGcmRegId(mAct.getApplicationContext()),
						GCMConnector.getRegistrationArn(mAct.getApplicationContext()),
						GCMConnector.getDeviceId(mAct.getApplicationContext()));
				return true;
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The dim dialog is dismissed on both outcomes before anything else runs.
			CommonDialog.showDimTransparentDialog(mAct, false);
			if(result) {
				syncLoginUI();
				mLayoutDrawer.closeDrawers();
				
				boolean isPopbackStack = false;
				// A group app whose cafe requires login goes back to the top by clearing the back
				// stack. Otherwise a CONTENTS_REFRESH broadcast asks the screens to reload.
				if (BuilderDao.getInstance().isGroupApp()) {
					BeanCafeInfo appInfo = BuilderDao.getInstance().getCafeInfo();
					if (appInfo != null && appInfo.isLoginRequired()) {
						// 퇴장 후 카페로 진입이 되어야할 경우 TOP으로 이동한다.
						mAct.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						isPopbackStack = true;
					}
				} 
				
				// 그룹앱에서 로그아웃 이후 팝백스텍이 되지 않았다면.
				if(!isPopbackStack) {
					// to refresh contents avoid to pop back stack.
					LocalBroadcastManager.getInstance(mAct.getApplicationContext())
						.sendBroadcast(new Intent("i2l.app.fandom.CONTENTS_REFRESH"));
				}
				
				// These broadcasts also reach this builder's own receiver, so the login UI is
				// synced once more and the join row is redrawn with its visibility rules.
				Intent action = new Intent("i2l.app.fandom.VALID_LOGIN_UI");
				LocalBroadcastManager.getInstance(mAct.getApplicationContext()).sendBroadcast(action);
				
				action = new Intent("i2l.app.fandom.CAFE_JOIN_UI");
				LocalBroadcastManager.getInstance(mAct.getApplicationContext()).sendBroadcast(action);
			} else {
				// On failure the message FandomAPI extracts from the raw response is shown as a
				// toast.
				Toast.makeText(mAct, FandomAPI.getInstance(mAct.getApplicationContext()).getResultMsg(response), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
