/*
 * Turns stored countdown events into scheduled reminders and shows the reminder notification when
 * one fires. On a boot-completed broadcast, onReceive reads the event rows whose reminded column
 * matches 1 and builds an EventItem for each. It then words how far each event is from today and
 * hands date, title and text to ReminderScheduler with this class as the target, and returns
 * without notifying. Any other intent is taken as a fired reminder: its "title" and "content"
 * extras go into a NotificationBuilder, whose fields are copied one by one into a platform
 * Notification.Builder with branches per API level, and the result is posted under id 8989.
 */
package com.garsano.myevent_countdown;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.RemoteViews;

import androidx.core.app.NotificationActionExtras;
import androidx.core.app.NotificationBuilder;
import androidx.core.app.NotificationCompat;

import app.calendar.CalendarUtils;
import app.countdown.EventDatabase;
import app.countdown.EventItem;
import app.countdown.ReminderScheduler;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The helper is created for both branches, but only the boot branch opens a database from
		// it; its dateFormat is also what parses the stored start dates.
		EventDatabase database = new EventDatabase(context);
		if (intent != null) {
			// Only this action takes the rescheduling path; any other intent, including one with
			// no action, falls through to posting a notification.
			if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
				List<EventItem> eventItems = new ArrayList<>();
				SQLiteDatabase db = database.getReadableDatabase();
				// Only rows whose reminded column matches 1 are read, and the value 1 is bound as
				// a string argument; that same column is then copied into repeatMode.
				Cursor cursor = db.query("tblevent", new String[]{"eid", "description", "statedate", "enddate", "reminded", "daysremind", "emonth", "eyear"}, "reminded=?", new String[]{String.valueOf(1)}, null, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						// Rows are walked with moveToNext until past the last one, so every path
						// through the body must advance the cursor, as the skip for an unparsed
						// date does, or the loop would not end.
						while (!cursor.isAfterLast()) {
							int repeatMode = cursor.getInt(cursor.getColumnIndex("reminded"));
							int daysRemind = cursor.getInt(cursor.getColumnIndex("daysremind"));
							String label = cursor.getString(cursor.getColumnIndex("description"));
							String note = cursor.getString(cursor.getColumnIndex("enddate"));
							String eevent = cursor.getString(cursor.getColumnIndex("statedate"));
							String eid = cursor.getString(cursor.getColumnIndex("eid"));
							String startMonth = cursor.getString(cursor.getColumnIndex("emonth"));
							String startYear = cursor.getString(cursor.getColumnIndex("eyear"));
							Date date = null;
							try {
								// A ParseException is printed and leaves date null, which the
								// check below turns into a skipped row.
								date = database.dateFormat.parse(eevent);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// A row whose date does not parse has no day to remind of.
							if (date == null) {
								cursor.moveToNext();
								continue;
							}
							Calendar newCalendar = Calendar.getInstance();
							newCalendar.setTime(date);
							// enddate becomes the note and eid the key; of these fields only the
							// calendar and title reach the scheduler below, together with the
							// computed text.
							EventItem item = new EventItem(newCalendar, R.drawable.event_icon, label);
							item.title = label;
							item.note = note;
							item.repeatMode = repeatMode;
							item.remindDays = daysRemind;
							item.startMonth = startMonth;
							item.startYear = startYear;
							item.key = eid;
							eventItems.add(item);
							cursor.moveToNext();
						}
					}
					cursor.close();
				}
				// Cursor and database are both closed before any scheduling starts, so the loop
				// below works only on the in-memory list.
				db.close();
				String text;
				for (int i = 0; i < eventItems.size(); i++) {
					EventItem eitem = eventItems.get(i);
					Calendar today = Calendar.getInstance();
					// The sign of days picks the wording: positive takes the until strings, zero
					// the today string, negative the since strings on the absolute value.
					long days = CalendarUtils.daysBetween(today, eitem.calendar);
					if(days > 0){
						if (days < 7) {
							text = days + " " + context.getString(R.string.until);
						} else {
							// Seven days or more are split into whole weeks and leftover days: 17
							// gives 2 weeks and 3 days, so the text is 17, openbr, "2 weeks 3",
							// closebr and un; 14 gives 2 weeks with no remainder, so the close
							// string replaces the leftover part.
							int day = (int) days;
							int weeks = day / 7;
							int daysRemaing = day % 7;
							if (daysRemaing != 0) {
								text = days + context.getString(R.string.openbr) + weeks + " " + context.getString(R.string.weeks) + " " + daysRemaing + context.getString(R.string.closebr) + context.getString(R.string.un);
							} else {
								text = days + context.getString(R.string.openbr) + weeks + " " + context.getString(R.string.weeks) + context.getString(R.string.close) + context.getString(R.string.un);
							}
						}
					}else if(days == 0){
						text = context.getString(R.string.today);
					}else{
						// Mirrors the positive branch on the absolute value: -3 gives "3 " plus
						// since, and -10 gives 10 with 1 week and 3 days, ending in sin.
						days = Math.abs(days);
						if (days < 7) {
							text = days + " " + context.getString(R.string.since);
						} else {
							int day = (int) days;
							int weeks = day / 7;
							int daysRemaing = day % 7;
							if (daysRemaing != 0) {
								text = days + context.getString(R.string.openbr) + weeks + " " + context.getString(R.string.weeks) + " " + daysRemaing + context.getString(R.string.closebr) + context.getString(R.string.sin);
							} else {
								text = days + context.getString(R.string.openbr) + weeks + " " + context.getString(R.string.weeks) + context.getString(R.string.close) + context.getString(R.string.sin);
							}
						}
					}
					// Each event is handed to the scheduler with this class as the receiver class,
					// its calendar time as the moment and the wording above as text.
					ReminderScheduler.scheduleReminder(context, AlarmReceiver.class, eitem.calendar.getTime(), eitem.title, text);
				}
				// Returning here keeps the boot broadcast from also posting a notification, whose
				// title and content extras would be absent and so null.
				return;
			}
			// getStringExtra gives null for a missing extra; both values go on to
			// limitCharSequenceLength unchanged.
			String title = intent.getStringExtra("title");
			String content = intent.getStringExtra("content");
			// On API 26+ a notification without an existing channel is not shown. The id "default"
			// must match the one given to the builder below. Creating an existing channel again
			// keeps the user's settings for it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				String NOTIFICATION_CHANNEL_ID = "default";
				NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel name", NotificationManager.IMPORTANCE_DEFAULT);
				notificationChannel.setDescription("Channel description");
				notificationManager.createNotificationChannel(notificationChannel);
			}
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task to the front and
			// finishes those above it rather than stacking another copy.
			Intent intennt = new Intent(context, MainActivity.class);
			intennt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The stack built here becomes the content intent; request code 8989 with
			// FLAG_UPDATE_CURRENT reuses one PendingIntent across alarms, updating its extras each
			// time.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			// Adds the back stack
			stackBuilder.addParentStack(MainActivity.class);
			// Adds the Intent to the top of the stack
			stackBuilder.addNextIntent(intennt);
			// Gets a PendingIntent containing the entire back stack
			PendingIntent resultPending =
					stackBuilder.getPendingIntent(
							8989,
							PendingIntent.FLAG_UPDATE_CURRENT
					);
			// The channel id passed here must match the one created above; the builder's fields
			// are read directly below instead of through a build method.
			NotificationBuilder mBuilder = new NotificationBuilder(context, "default");
			mBuilder.mContentTitle = NotificationBuilder.limitCharSequenceLength(title);
			mBuilder.mContentText = NotificationBuilder.limitCharSequenceLength(content);
			// The flag is read back below as setAutoCancel, so tapping the notification dismisses
			// it.
			mBuilder.mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			mBuilder.setSound(alarmSound);
			mBuilder.mNotification.icon = R.mipmap.ic_launcher_round;
			mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
			mBuilder.mContentIntent = resultPending;
			// actionExtrasList gathers extras only for actions handled below API 20, and extras
			// becomes the merged bundle that the paths below API 24 attach; notificationDefaults
			// stays 0 unless set from mGroupAlertBehavior on API 20 and up.
			List<Bundle> actionExtrasList = new ArrayList<>();
			Bundle extras = new Bundle();
			Notification notif;
			Notification.Builder builder;
			int notificationDefaults = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder = new Notification.Builder(mBuilder.mContext, mBuilder.mChannelId);
			} else {
				builder = new Notification.Builder(mBuilder.mContext);
			}
			Notification n = mBuilder.mNotification;
			// Bits of n.flags are turned back into setters: 2 for ongoing, 8 for only-alert-once,
			// 16 for auto-cancel, the last matching the FLAG_AUTO_CANCEL set above.
			builder.setWhen(n.when)
					.setSmallIcon(n.icon, n.iconLevel)
					.setContent(n.contentView)
					.setTicker(n.tickerText, mBuilder.mTickerView)
					.setVibrate(n.vibrate)
					.setLights(n.ledARGB, n.ledOnMS, n.ledOffMS)
					.setOngoing((n.flags & 2) != 0)
					.setOnlyAlertOnce((n.flags & 8) != 0)
					.setAutoCancel((n.flags & 16) != 0)
					.setDefaults(n.defaults)
					.setContentTitle(mBuilder.mContentTitle)
					.setContentText(mBuilder.mContentText)
					.setContentInfo(mBuilder.mContentInfo)
					.setContentIntent(mBuilder.mContentIntent)
					.setDeleteIntent(n.deleteIntent)
					.setFullScreenIntent(mBuilder.mFullScreenIntent, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
					.setLargeIcon(mBuilder.mLargeIcon)
					.setNumber(mBuilder.mNumber)
					.setProgress(mBuilder.mProgressMax, mBuilder.mProgress, mBuilder.mProgressIndeterminate);
			// Below API 21 the sound goes with a stream type. From 21 it is set with audio
			// attributes further down.
			if (Build.VERSION.SDK_INT < 21) {
				builder.setSound(n.sound, n.audioStreamType);
			}
			builder.setSubText(mBuilder.mSubText)
					.setUsesChronometer(mBuilder.mUseChronometer)
					.setPriority(mBuilder.mPriority);
			// From API 20 each action becomes a platform action, and its allow-generated-replies,
			// semantic action and shows-user-interface values are also written into its extras
			// under support keys, since the matching setters exist only from 24 and 28; below 20
			// the helper writes the action into the builder and its returned extras are kept for
			// the API 19 and lower paths.
			for (NotificationCompat.Action action : mBuilder.mActions) {
				if (Build.VERSION.SDK_INT >= 20) {
					Notification.Action.Builder actionBuilder = new Notification.Action.Builder(action.icon, action.title, action.actionIntent);
					androidx.core.app.RemoteInput[] remoteInputs = action.getRemoteInputs();
					if (remoteInputs != null) {
						RemoteInput[] remoteInputArr = new RemoteInput[remoteInputs.length];
						if (remoteInputs.length > 0) {
							// actions with remote inputs are not supported
							throw null;
						}
						for (RemoteInput r : remoteInputArr) {
							actionBuilder.addRemoteInput(r);
						}
					}
					Bundle actionExtras = new Bundle(action.getExtras());
					actionExtras.putBoolean("android.support.allowGeneratedReplies", action.getAllowGeneratedReplies());
					if (Build.VERSION.SDK_INT >= 24) {
						actionBuilder.setAllowGeneratedReplies(action.getAllowGeneratedReplies());
					}
					actionExtras.putInt("android.support.action.semanticAction", action.getSemanticAction());
					if (Build.VERSION.SDK_INT >= 28) {
						actionBuilder.setSemanticAction(action.getSemanticAction());
					}
					actionExtras.putBoolean("android.support.action.showsUserInterface", action.getShowsUserInterface());
					actionBuilder.addExtras(actionExtras);
					builder.addAction(actionBuilder.build());
				} else {
					actionExtrasList.add(NotificationActionExtras.writeActionAndGetExtras(builder, action));
				}
			}
			// mBuilder's extras are copied in first, so the support keys added below sit on top of
			// them in the merged bundle.
			Bundle bundle = mBuilder.mExtras;
			if (bundle != null) {
				extras.putAll(bundle);
			}
			// Below API 20, local-only, group and sort key can travel only as extras. From 20 they
			// use setters further down.
			if (Build.VERSION.SDK_INT < 20) {
				if (mBuilder.mLocalOnly) {
					extras.putBoolean("android.support.localOnly", true);
				}
				String groupKey = mBuilder.mGroupKey;
				if (groupKey != null) {
					extras.putString("android.support.groupKey", groupKey);
					if (mBuilder.mGroupSummary) {
						extras.putBoolean("android.support.isGroupSummary", true);
					} else {
						extras.putBoolean("android.support.useSideChannel", true);
					}
				}
				String sortKey = mBuilder.mSortKey;
				if (sortKey != null) {
					extras.putString("android.support.sortKey", sortKey);
				}
			}
			RemoteViews remoteViews = mBuilder.mContentView;
			RemoteViews remoteViews2 = mBuilder.mBigContentView;
			// setShowWhen applies from 19; people travel as the "android.people" extra only on 19
			// and 20, because from 21 each one is added with addPerson.
			if (Build.VERSION.SDK_INT >= 19) {
				builder.setShowWhen(mBuilder.mShowWhen);
				if (Build.VERSION.SDK_INT < 21) {
					ArrayList<String> people = mBuilder.mPeople;
					if (people != null && !people.isEmpty()) {
						extras.putStringArray("android.people", people.toArray(new String[people.size()]));
					}
				}
			}
			if (Build.VERSION.SDK_INT >= 20) {
				builder.setLocalOnly(mBuilder.mLocalOnly)
						.setGroup(mBuilder.mGroupKey)
						.setGroupSummary(mBuilder.mGroupSummary)
						.setSortKey(mBuilder.mSortKey);
				// This value drives the group-alert checks after build: 1 silences grouped
				// children, 2 silences group summaries, and 0 skips both.
				notificationDefaults = mBuilder.mGroupAlertBehavior;
			}
			RemoteViews remoteViews3 = null;
			if (Build.VERSION.SDK_INT >= 21) {
				builder.setCategory(mBuilder.mCategory)
						.setColor(mBuilder.mColor)
						.setVisibility(mBuilder.mVisibility)
						.setPublicVersion(mBuilder.mPublicVersion)
						.setSound(n.sound, n.audioAttributes);
				for (String person : mBuilder.mPeople) {
					builder.addPerson(person);
				}
				remoteViews3 = mBuilder.mHeadsUpContentView;
				// From 21, invisible actions are stored under "invisible_actions" inside the
				// "android.car.EXTENSIONS" bundle, each keyed by its index as a string, "0", "1"
				// and so on; the bundle goes into both mBuilder's extras and the merged ones, so
				// the paths from 24 and those below both carry it.
				if (mBuilder.mInvisibleActions.size() > 0) {
					Bundle carExtensions = mBuilder.getExtras().getBundle("android.car.EXTENSIONS");
					if (carExtensions == null) {
						carExtensions = new Bundle();
					}
					Bundle invisibleActions = new Bundle();
					for (int i = 0; i < mBuilder.mInvisibleActions.size(); i++) {
						invisibleActions.putBundle(Integer.toString(i), NotificationActionExtras.getBundleForAction(mBuilder.mInvisibleActions.get(i)));
					}
					carExtensions.putBundle("invisible_actions", invisibleActions);
					mBuilder.getExtras().putBundle("android.car.EXTENSIONS", carExtensions);
					extras.putBundle("android.car.EXTENSIONS", carExtensions);
				}
			}
			// From API 24 the extras come straight from mBuilder.mExtras. The merged extras bundle is
			// used only by the paths below 24.
			if (Build.VERSION.SDK_INT >= 24) {
				builder.setExtras(mBuilder.mExtras).setRemoteInputHistory(mBuilder.mRemoteInputHistory);
				if (mBuilder.mContentView != null) {
					builder.setCustomContentView(mBuilder.mContentView);
				}
				if (mBuilder.mBigContentView != null) {
					builder.setCustomBigContentView(mBuilder.mBigContentView);
				}
				if (mBuilder.mHeadsUpContentView != null) {
					builder.setCustomHeadsUpContentView(mBuilder.mHeadsUpContentView);
				}
			}
			if (Build.VERSION.SDK_INT >= 26) {
				builder.setBadgeIconType(mBuilder.mBadgeIcon)
						.setShortcutId(mBuilder.mShortcutId)
						.setTimeoutAfter(mBuilder.mTimeout)
						.setGroupAlertBehavior(mBuilder.mGroupAlertBehavior);
				if (mBuilder.mColorizedSet) {
					builder.setColorized(mBuilder.mColorized);
				}
				// With a channel id set, "default" here, sound, defaults, lights and vibration are
				// cleared on the builder, since from 26 the channel supplies those.
				if (!TextUtils.isEmpty(mBuilder.mChannelId)) {
					builder.setSound(null)
							.setDefaults(0)
							.setLights(0, 0, 0)
							.setVibrate(null);
				}
			}
			// From 26 the group alert behavior was already given to the builder, so the built
			// notification is used as is; on 21 to 25 the same rule is applied by hand after
			// build.
			if (Build.VERSION.SDK_INT >= 26) {
				notif = builder.build();
			} else if (Build.VERSION.SDK_INT >= 24) {
				Notification build = builder.build();
				// Silences a group summary when the behavior is 2: it needs a non-zero behavior, a
				// group, and bit 512 set, which marks a summary. Then sound and vibrate are
				// dropped, and defaults loses bit 1 for sound and bit 2 for vibration (&= -2 and
				// &= -3).
				if (!(notificationDefaults == 0 || build.getGroup() == null || (build.flags & 512) == 0 || notificationDefaults != 2)) {
					build.sound = null;
					build.vibrate = null;
					build.defaults &= -2;
					build.defaults &= -3;
				}
				// Silences a grouped child, with bit 512 clear, when the behavior is 1, so only
				// the summary alerts.
				if (!(build.getGroup() == null || (build.flags & 512) != 0 || notificationDefaults != 1)) {
					build.sound = null;
					build.vibrate = null;
					build.defaults &= -2;
					build.defaults &= -3;
				}
				notif = build;
			} else if (Build.VERSION.SDK_INT >= 21) {
				// On 21 to 23 the merged extras are set before build, and any custom content, big
				// and heads-up views are written straight onto the built notification's fields,
				// replacing what build produced.
				builder.setExtras(extras);
				Notification build2 = builder.build();
				if (remoteViews != null) {
					build2.contentView = remoteViews;
				}
				if (remoteViews2 != null) {
					build2.bigContentView = remoteViews2;
				}
				if (remoteViews3 != null) {
					build2.headsUpContentView = remoteViews3;
				}
				if (!(notificationDefaults == 0 || build2.getGroup() == null || (build2.flags & 512) == 0 || notificationDefaults != 2)) {
					build2.sound = null;
					build2.vibrate = null;
					build2.defaults &= -2;
					build2.defaults &= -3;
				}
				if (!(build2.getGroup() == null || (build2.flags & 512) != 0 || notificationDefaults != 1)) {
					build2.sound = null;
					build2.vibrate = null;
					build2.defaults &= -2;
					build2.defaults &= -3;
				}
				notif = build2;
			} else {
				// API 20 repeats the 21 to 23 steps except that there is no heads-up view.
				if (Build.VERSION.SDK_INT >= 20) {
					builder.setExtras(extras);
					Notification build3 = builder.build();
					if (remoteViews != null) {
						build3.contentView = remoteViews;
					}
					if (remoteViews2 != null) {
						build3.bigContentView = remoteViews2;
					}
					if (!(notificationDefaults == 0 || build3.getGroup() == null || (build3.flags & 512) == 0 || notificationDefaults != 2)) {
						build3.sound = null;
						build3.vibrate = null;
						build3.defaults &= -2;
						build3.defaults &= -3;
					}
					if (!(build3.getGroup() == null || (build3.flags & 512) != 0 || notificationDefaults != 1)) {
						build3.sound = null;
						build3.vibrate = null;
						build3.defaults &= -2;
						build3.defaults &= -3;
					}
					notif = build3;
				} else if (Build.VERSION.SDK_INT >= 19) {
					// On 19 the per-action extras are packed into a SparseArray under
					// "android.support.actionExtras"; when buildActionExtrasMap returns null the
					// key is left out.
					SparseArray<Bundle> actionExtrasMap = NotificationActionExtras.buildActionExtrasMap(actionExtrasList);
					if (actionExtrasMap != null) {
						extras.putSparseParcelableArray("android.support.actionExtras", actionExtrasMap);
					}
					builder.setExtras(extras);
					Notification build4 = builder.build();
					if (remoteViews != null) {
						build4.contentView = remoteViews;
					}
					if (remoteViews2 != null) {
						build4.bigContentView = remoteViews2;
					}
					notif = build4;
				} else {
					// Below API 19, keys already in the bundle returned by NotificationCompat.getExtras are kept. Only
					// keys absent there are copied from extras.
					Notification build5 = builder.build();
					Bundle notificationExtras = NotificationCompat.getExtras(build5);
					Bundle missingExtras = new Bundle(extras);
					for (String key : extras.keySet()) {
						if (notificationExtras.containsKey(key)) {
							missingExtras.remove(key);
						}
					}
					notificationExtras.putAll(missingExtras);
					SparseArray<Bundle> actionExtrasMap = NotificationActionExtras.buildActionExtrasMap(actionExtrasList);
					if (actionExtrasMap != null) {
						NotificationCompat.getExtras(build5).putSparseParcelableArray("android.support.actionExtras", actionExtrasMap);
					}
					if (remoteViews != null) {
						build5.contentView = remoteViews;
					}
					if (remoteViews2 != null) {
						build5.bigContentView = remoteViews2;
					}
					notif = build5;
				}
			}
			// Whichever branch ran, a non-null mContentView is set last; the notification is then
			// posted with the fixed id 8989, so a newer reminder replaces one still showing.
			if (mBuilder.mContentView != null) {
				notif.contentView = mBuilder.mContentView;
			}
			((NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE)).notify(8989, notif);
		}
	}
}
