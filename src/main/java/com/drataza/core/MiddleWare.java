/*
 * Keeps one shared instance that holds the server connection, the decrypted configuration, the
 * stake limits, an offset to the server clock and the unread mail count, along with helpers the
 * screens call. A request goes through communication, which takes a lock, connects lazily through
 * connect, writes a length-prefixed frame with ReceiveThread.send and waits on that thread's reply
 * queue. A reply is posted to the calling screen on the main thread, and a main-looper timer
 * closes the connection after PAUSE_INTERVAL without replies. Text columns of stored rows pass
 * through encrypt and decrypt (AES, then Base64). Until init reads the stored row, requests go to
 * DEFAULT_IP and DEFAULT_PORT.
 */
package com.drataza.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;

import com.activeandroid.query.Select;
import com.drataza.esbpools.HomeFragment;
import com.drataza.esbpools.LoginActivity;
import com.drataza.esbpools.MainActivity;
import com.drataza.esbpools.PasswordActivity;
import com.drataza.esbpools.PasswordFragment;
import com.drataza.esbpools.R;
import com.drataza.esbpools.RegisterActivity;
import com.drataza.esbpools.ResultFragment;
import com.drataza.gcm.CommonUtilities;
import com.drataza.modal.UlVilliyatu;
import com.drataza.tables.Coupon;
import com.drataza.tables.Kuripu;
import com.drataza.tables.Mudhal;
import com.drataza.tables.Parivarthanai;
import com.drataza.tables.Pottiyil;
import com.drataza.tables.Thanithanmai;
import com.drataza.tables.Villiyatu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's core: the server connection, the stored configuration, games, terminal details and
 * mail, and the helpers every screen shares.
 */
public class MiddleWare {
	/**
	 * Turns on only the log line in stopListner.
	 */
	public static final boolean DEBUG = false;
	/** Seconds a reply is waited for. */
	public static final int REV_TIMEOUT = 15;
	/** Sends of one request before giving up. */
	public static final int TRY_CNT = 2;
	/** Milliseconds between ticks of MainActivity's timer. */
	public static final int PING_DELAY = 30000;
	/** Milliseconds an idle connection stays open. */
	public static final int PAUSE_INTERVAL = 120000;
	/**
	 * Used by init when no configuration row or address column is stored.
	 */
	public static final String DEFAULT_IP = "127.0.0.1";
	public static final String DEFAULT_PORT = "7700";
	/**
	 * Bounds socket.connect in milliseconds, while REV_TIMEOUT separately bounds each wait for a
	 * reply.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	/** Codes shorter than 4 bytes that communication returns instead of a frame. */
	private static final byte ERR_OFFLINE = 1, ERR_CONNECT = 2, ERR_NO_REPLY = 3;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Its byte length sets the AES key size, and changing it makes every value already stored
	 * encrypted unreadable.
	 */
	private static final byte[] KEY = "d7a+Pools/Key.16".getBytes(UTF8);

	/**
	 * Runs on the main thread, so both reply delivery and the idle close happen there.
	 */
	public static final Handler socket_handler = new Handler(Looper.getMainLooper());
	/**
	 * Each reply in exchange cancels and reschedules this, so the connection closes PAUSE_INTERVAL
	 * after the last reply.
	 */
	public static final Runnable socket_runnable = new Runnable() {
		public void run() {
			stopListner("idle");
		}
	};

	/**
	 * Created when the class loads, so GetInstance never returns null.
	 */
	private static final MiddleWare instance = new MiddleWare();
	/** Held for one whole exchange, so requests go out one at a time. */
	private static final Object EXCHANGE = new Object();

	/**
	 * Plain text, decrypted in init; getTXNHeader uses it as the header prefix.
	 */
	public String TERMINAL_ID = "";
	public String CONFIG_ID = "";
	public String VERSION = "";
	public String DEVICE_ID = "";
	public String CR_LIMIT = "";
	/**
	 * Count of mail rows with NILAVARAM 0, refreshed by getUnReadMailCount.
	 */
	public int MAIL_CNT;
	/**
	 * Filled by readTermDetails from a Thanithanmai row.
	 */
	public int MAX_STAKE_3, MAX_STAKE_4, MAX_STAKE_5, MAX_STAKE_6, MUL_STAKE, MIN_STAKE;
	public int PROGRESS_DELAY = 1000;
	/**
	 * The current reader; connect replaces it once it is stopped or its thread has ended.
	 */
	public volatile ReceiveThread rThread;

	private String SERVER_IP = DEFAULT_IP;
	private String SERVER_PORT = DEFAULT_PORT;
	/**
	 * Starts true, so exchanges go ahead until isOnline finds no active network.
	 */
	private volatile boolean ONLINE = true;
	/**
	 * Transaction counter, incremented before each use and overwritten by SyncTVN.
	 */
	private int TVN;
	private int UNIQUE_CNT;
	/**
	 * Server time minus device time in milliseconds, 0 until setVCLOCK parses a server time.
	 */
	private long VC_OFFSET;

	public static MiddleWare GetInstance() {
		return instance;
	}

	/**
	 * Reads the version, the device id and the stored configuration row.
	 */
	public void init(Context context) {
		try {
			// If the package lookup fails, VERSION stays "".
			VERSION = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		DEVICE_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		CommonUtilities.IMINO = DEVICE_ID;
		Mudhal row = getMudhal();
		TERMINAL_ID = row == null ? "" : plain(row.TERMINAL_ID);
		CONFIG_ID = row == null ? "" : plain(row.CONFIG_ID);
		// A stored value that fails to decode or decrypt throws out of init, because decrypt does
		// not catch.
		SERVER_IP = row == null || row.SERVER_IP == null ? DEFAULT_IP : decrypt(row.SERVER_IP);
		SERVER_PORT = row == null || row.SERVER_PORT == null ? DEFAULT_PORT : decrypt(row.SERVER_PORT);
	}

	public boolean isOnline(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// A failed lookup leaves ONLINE at its previous value.
			ONLINE = info != null && info.isConnected();
		} catch (Exception e) {
		}
		return ONLINE;
	}

	/**
	 * One exchange with the server at a time. Sends request (connecting first when there is no
	 * live connection) and waits timeout seconds for the reply, sending it up to trycnt times in
	 * all. A reply is posted to the calling screen's UpdateDisplay on the main thread and returned
	 * as the whole frame; otherwise a code shorter than 4 bytes comes back for getMessage.
	 */
	public static byte[] communication(Context context, Activity activity, Fragment fragment, int[] flags,
			String[] txids, Object tag, int timeout, byte[] request, int trycnt) {
		// The lock covers the waits too. With timeout 15 and trycnt 2, a second caller can block
		// for about 30 seconds plus the connect time.
		synchronized (EXCHANGE) {
			return exchange(activity, fragment, flags, txids, timeout, request, trycnt);
		}
	}

	private static byte[] exchange(Activity activity, Fragment fragment, int[] flags, String[] txids, int timeout,
			byte[] request, int trycnt) {
		MiddleWare ware = GetInstance();
		// Returns the offline code without touching the socket.
		if (!ware.ONLINE) {
			return new byte[]{ERR_OFFLINE};
		}
		try {
			// A trycnt of 0 or less still sends once. With trycnt 2, a poll that times out (null)
			// sends the same request again, and two timeouts end the loop.
			for (int i = 0; i < Math.max(trycnt, 1); i++) {
				// Called on every try, so a connection that ended during the previous try is
				// replaced with a new one.
				ReceiveThread reader = ware.connect();
				// Drops replies left over from an earlier request, so the poll sees only what
				// arrives after this point.
				reader.replies.clear();
				// A failed send gives CLOSED without waiting. Otherwise poll returns a frame, null
				// on timeout, or CLOSED when the reader ended.
				byte[] frame = reader.send(request) ? reader.replies.poll(timeout, TimeUnit.SECONDS) : ReceiveThread.CLOSED;
				// CLOSED is matched by identity, and the try is used up; connect on the next try
				// sees the stopped reader and opens a new socket.
				if (frame == ReceiveThread.CLOSED) {
					continue;
				}
				if (frame != null) {
					deliver(reader, activity, fragment, flags, txids, new BetNetData(frame));
					socket_handler.removeCallbacks(socket_runnable);
					socket_handler.postDelayed(socket_runnable, PAUSE_INTERVAL);
					return frame;
				}
			}
		} catch (IOException e) {
			// A connect failure ends the request at once, without further tries.
			stopListner(e.toString());
			return new byte[]{ERR_CONNECT};
		} catch (InterruptedException e) {
			// Restores the interrupt flag and takes the no-reply path below.
			Thread.currentThread().interrupt();
		}
		// Closing here makes the next request connect afresh.
		stopListner("no reply");
		return new byte[]{ERR_NO_REPLY};
	}

	/**
	 * Runs later on the main thread and checks destroy only then, so setDestroy(true) drops
	 * replies already posted. Fragments are tested before activities, so a non-null fragment wins.
	 * Only HomeFragment gets txids[0], and only LoginActivity gets flags[1] (0 when flags has one
	 * element). A screen of any other type gets nothing.
	 */
	private static void deliver(final ReceiveThread reader, final Activity activity, final Fragment fragment,
			final int[] flags, final String[] txids, final BetNetData data) {
		socket_handler.post(new Runnable() {
			public void run() {
				if (reader.destroy) {
					return;
				}
				if (fragment instanceof HomeFragment) {
					((HomeFragment) fragment).UpdateDisplay(1, flags[0], txids[0], null, data);
				} else if (fragment instanceof ResultFragment) {
					((ResultFragment) fragment).UpdateDisplay(1, flags[0], null, data);
				} else if (fragment instanceof PasswordFragment) {
					((PasswordFragment) fragment).UpdateDisplay(1, flags[0], null, data);
				} else if (activity instanceof LoginActivity) {
					((LoginActivity) activity).UpdateDisplay(1, flags[0], flags.length > 1 ? flags[1] : 0, null, data);
				} else if (activity instanceof RegisterActivity) {
					((RegisterActivity) activity).UpdateDisplay(1, flags[0], null, data);
				} else if (activity instanceof MainActivity) {
					((MainActivity) activity).UpdateDisplay(1, flags[0], null, data);
				} else if (activity instanceof PasswordActivity) {
					((PasswordActivity) activity).UpdateDisplay(1, flags[0], null, data);
				}
			}
		});
	}

	/**
	 * Reuses the reader while it is running and not stopped. Otherwise it opens a socket,
	 * connecting within CONNECT_TIMEOUT, and starts the thread before publishing it in rThread.
	 */
	private ReceiveThread connect() throws IOException {
		ReceiveThread reader = rThread;
		if (reader == null || reader.stop || !reader.isAlive()) {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(SERVER_IP, Integer.parseInt(SERVER_PORT)), CONNECT_TIMEOUT);
			reader = new ReceiveThread(socket);
			reader.start();
			rThread = reader;
		}
		return reader;
	}

	/**
	 * Closes the connection and ends its receive thread.
	 */
	public static void stopListner(String reason) {
		try {
			if (DEBUG) {
				Log.d("MiddleWare", "stopListner: " + reason);
			}
			ReceiveThread reader = GetInstance().rThread;
			if (reader != null) {
				// Closing the socket makes the blocked readInt in run throw, and run then offers
				// CLOSED, so a waiting exchange wakes at once instead of at its timeout.
				reader.setStop(true);
			}
		} catch (Exception e) {
		}
	}

	public String getMessage(Context context, byte[] code) {
		// Any first byte other than the two listed, ERR_NO_REPLY included, gives the no-reply
		// text.
		switch (code[0]) {
			case ERR_OFFLINE:
				return "No internet connection";
			case ERR_CONNECT:
				return "Unable to connect to the server";
			default:
				return "No reply from the server";
		}
	}

	public void showMessage(Context context, String text, String button, int icon, int type) {
		// The button only dismisses the dialog, and a failure to build or show it is swallowed.
		try {
			new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.app_name))
					.setIcon(R.mipmap.ic_launcher)
					.setMessage(text)
					.setPositiveButton(button, null)
					.show();
		} catch (Exception e) {
		}
	}

	public String getTXNHeader() {
		return getTXNHeader(TERMINAL_ID);
	}

	public synchronized String getTXNHeader(String id) {
		// Incremented before use, so the first header after start is id~1.
		TVN = TVN + 1;
		return id + "~" + TVN;
	}

	public synchronized void SyncTVN(int type, int number) {
		// After SyncTVN(t, 41), the next header ends in ~42.
		TVN = number;
	}

	/**
	 * Keeps the difference between the server clock (MM/dd/yyyy, HH:mm:ss) and the device clock.
	 */
	public void setVCLOCK(String date, String time) {
		try {
			Date server = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).parse(date + " " + time);
			// A server time of 10:00:05 read when the device shows 10:00:00 gives an offset of
			// 5000. A parse failure keeps the old offset.
			VC_OFFSET = server.getTime() - System.currentTimeMillis();
		} catch (ParseException e) {
		}
	}

	public static Calendar getVC_Calendar() {
		// A new Calendar on each call, so callers may change it (ProcessFiles subtracts days).
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis() + GetInstance().VC_OFFSET);
		return calendar;
	}

	private static byte[] aes(int mode, byte[] data) {
		try {
			// Every call builds a new Cipher. Decrypting with the wrong key or bad padding becomes
			// an IllegalArgumentException.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(KEY, "AES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String encrypt(String text) {
		// NO_WRAP keeps the text on one line, and decrypt decodes with the same flag.
		return Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, text.getBytes(UTF8)), Base64.NO_WRAP);
	}

	public static String decrypt(String text) {
		return new String(aes(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP)), UTF8);
	}

	private static String plain(String stored) {
		// Maps a null column to "" rather than decrypting it.
		return stored == null ? "" : decrypt(stored);
	}

	private Mudhal getMudhal() {
		try {
			// executeSingle gives the first row or null. A query error also becomes null, so
			// callers treat it as a missing row.
			return new Select().from(Mudhal.class).executeSingle();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Type 1 creates the configuration row for id (and sets CONFIG_ID); type 0 stores id as the
	 * terminal id.
	 */
	public void updateMudhal(int type, String id) {
		try {
			Mudhal row = getMudhal();
			if (row == null) {
				row = new Mudhal();
			}
			if (type == 1) {
				// The new id is id followed by the time in milliseconds and a counter, from
				// getUniqueId.
				CONFIG_ID = getUniqueId(id);
				row.CONFIG_ID = encrypt(CONFIG_ID);
			}
			// The terminal id column is rewritten for either type. Any failure is swallowed.
			row.TERMINAL_ID = encrypt(id);
			row.save();
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the server address and closes the connection, so the next request connects there.
	 */
	public void updateMudhal(String ip, String port) {
		try {
			Mudhal row = getMudhal();
			if (row == null) {
				row = new Mudhal();
			}
			row.SERVER_IP = encrypt(ip);
			row.SERVER_PORT = encrypt(port);
			row.save();
			// The in-memory address changes only after save succeeds, and stopListner then makes
			// the next request connect there.
			SERVER_IP = ip;
			SERVER_PORT = port;
			stopListner("server moved");
		} catch (Exception e) {
		}
	}

	public boolean isMudhal(String id) {
		Mudhal row = getMudhal();
		// False when no row is stored.
		return row != null && id.equals(plain(row.TERMINAL_ID));
	}

	/**
	 * Stores a "0~max3~max4~max5~max6~multiple~minimum" reply and reads it into the stake limits.
	 */
	public void setTermDetails(String reply) {
		try {
			// For example "0~500~400~300~200~10~20" gives limits 500, 400, 300 and 200, a multiple
			// of 10 and a minimum of 20.
			String[] fields = reply.split("[~]");
			// A status other than "0" leaves the stored row and the fields unchanged.
			if (!fields[0].equals("0")) {
				return;
			}
			Thanithanmai row = new Thanithanmai();
			row.MAX_STAKE_3 = Integer.parseInt(fields[1]);
			row.MAX_STAKE_4 = Integer.parseInt(fields[2]);
			row.MAX_STAKE_5 = Integer.parseInt(fields[3]);
			row.MAX_STAKE_6 = Integer.parseInt(fields[4]);
			row.MUL_STAKE = Integer.parseInt(fields[5]);
			row.MIN_STAKE = Integer.parseInt(fields[6]);
			// The old row is deleted only after every number has parsed, so a malformed reply
			// keeps the previous details.
			Thanithanmai.reset();
			row.save();
			readTermDetails(row);
		} catch (Exception e) {
		}
	}

	public boolean isTermAvail() {
		try {
			// Also loads the limits into the fields when a row exists.
			Thanithanmai row = new Select().from(Thanithanmai.class).executeSingle();
			if (row != null) {
				readTermDetails(row);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	private void readTermDetails(Thanithanmai row) {
		MAX_STAKE_3 = row.MAX_STAKE_3;
		MAX_STAKE_4 = row.MAX_STAKE_4;
		MAX_STAKE_5 = row.MAX_STAKE_5;
		MAX_STAKE_6 = row.MAX_STAKE_6;
		MUL_STAKE = row.MUL_STAKE;
		MIN_STAKE = row.MIN_STAKE;
	}

	/**
	 * Replaces the games, coupons and matches with "games$coupons$matches": records split by '|',
	 * fields by '~'.
	 */
	public void WriteGames(String data, int type) {
		try {
			String[] parts = data.split("[$]");
			// All three tables are emptied before parsing, so a failure midway leaves only the
			// records saved before it.
			Villiyatu.reset();
			Coupon.reset();
			Pottiyil.reset();
			for (String record : parts[0].split("[|]")) {
				// Skips empty and very short records, such as the empty piece after a trailing
				// '|'.
				if (record.length() > 3) {
					// The limit -1 keeps trailing empty fields, so f[11] exists even when the last
					// field is empty.
					String[] f = record.split("[~]", -1);
					Villiyatu game = new Villiyatu();
					game.VILLIYATU_EN = encrypt(f[0]);
					game.KUZHU_EN = encrypt(f[1]);
					game.ARASU_EN = encrypt(f[2]);
					game.KULUKAL_EN = encrypt(f[3]);
					game.KULUKAL_THETHI = encrypt(f[4]);
					game.KULUKAL_NEARAM = encrypt(f[5]);
					game.VILLAI = encrypt(f[6]);
					game.NEARAM_VINADIGAL = Integer.parseInt(f[7]);
					game.KUZHU_PEYAR = encrypt(f[8]);
					game.VILAIYATU_PEYAR = encrypt(f[9]);
					game.SELLUPATIAGUM = encrypt(f[10]);
					game.VILAMPARA_PEYAR = encrypt(f[11]);
					game.save();
				}
			}
			// A reply with no '$' part here throws; the exception is logged and the games already
			// saved stay.
			for (String record : parts[1].split("[|]")) {
				if (record.length() > 3) {
					String[] f = record.split("[~]", -1);
					Coupon coupon = new Coupon();
					coupon.COUPON_ID = Integer.parseInt(f[0]);
					coupon.COUPON_NAME = encrypt(f[1]);
					coupon.COUPON_SCHEME = encrypt(f[2]);
					coupon.COUPON_DESC = encrypt(f[3]);
					coupon.VILLIYATU_EN = encrypt(f[4]);
					coupon.kuudulthal5 = encrypt(f[5]);
					coupon.timestamp = new Date();
					coupon.save();
				}
			}
			for (String record : parts[2].split("[|]")) {
				if (record.length() > 3) {
					String[] f = record.split("[~]", -1);
					Pottiyil match = new Pottiyil();
					match.POTTI_EN = encrypt(f[0]);
					match.NAMMA_VEEDU = encrypt(f[1]);
					match.ETHIR_VEEDU = encrypt(f[2]);
					match.VILLIYATU_EN = encrypt(f[3]);
					match.timestamp = new Date();
					match.save();
				}
			}
		} catch (Exception e) {
			Log.d("MiddleWare", "WriteGames: " + e);
		}
	}

	public boolean isDownalodAvail() {
		List<Villiyatu> games = Villiyatu.getAll();
		// True once at least one game is stored.
		return games != null && games.size() > 0;
	}

	/**
	 * The draw of game whose close time (draw date midnight plus NEARAM_VINADIGAL seconds) is the
	 * earliest still after the server clock, or null.
	 */
	public UlVilliyatu getNextAvailable(String game) {
		UlVilliyatu next = null;
		long best = Long.MAX_VALUE;
		long now = getVC_Calendar().getTimeInMillis();
		List<Villiyatu> games = Villiyatu.getAll();
		for (int i = 0; games != null && i < games.size(); i++) {
			UlVilliyatu draw = new UlVilliyatu(i, games.get(i));
			try {
				// The date is parsed as midnight in the device's zone. NEARAM_VINADIGAL 64800
				// therefore means closing at 18:00 on the draw date.
				long close = new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(draw.getKULUKAL_THETHI()).getTime()
						+ draw.getNEARAM_VINADIGAL() * 1000L;
				// The comparisons are strict: a draw closing exactly now is excluded, and on equal
				// close times the earlier row is kept.
				if (game.equals(draw.getVILLIYATU_EN()) && close > now && close < best) {
					best = close;
					next = draw;
				}
			} catch (Exception e) {
			}
		}
		return next;
	}

	/**
	 * Stores one message as unread, then refreshes MAIL_CNT.
	 */
	public void storeMail(String id, String date, String text, String sender) {
		try {
			Kuripu mail = new Kuripu();
			// All four values go into one encrypted field. NILAVARAM 0 marks it unread for
			// getUnReadMailCount.
			mail.THARAVU = encrypt(id + "@" + date + "@" + text + "@" + sender);
			mail.NILAVARAM = 0;
			mail.neeramuthirai = encrypt(date);
			// Stamped with the server clock, the same clock ProcessFiles uses for its cutoff.
			mail.timestamp = getVC_Calendar().getTime();
			mail.save();
		} catch (Exception e) {
		}
		getUnReadMailCount();
	}

	/**
	 * Stores each '|' record "id@date@text@sender" of a mail reply; returns their ids joined by
	 * ','.
	 */
	public String storeMail(String reply) {
		String ids = "";
		for (String record : reply.split("[|]")) {
			// Records with fewer than four '@' fields are skipped. Only the first four fields are
			// stored, so an '@' inside the text cuts it short.
			String[] f = record.split("@");
			if (f.length >= 4) {
				storeMail(f[0], f[1], f[2], f[3]);
				ids = ids + f[0] + ",";
			}
		}
		// "7@d@hi@s|8@d@yo@s" stores two mails and returns "7,8".
		return trimRight(ids, ',');
	}

	public void getUnReadMailCount() {
		try {
			MAIL_CNT = new Select().from(Kuripu.class).where("NILAVARAM = ?", 0).execute().size();
		} catch (Exception e) {
			// A failed query shows no unread mail.
			MAIL_CNT = 0;
		}
	}

	/**
	 * Deletes mail older than 30 days and refreshes MAIL_CNT.
	 */
	public void ProcessFiles() {
		Calendar oldest = getVC_Calendar();
		oldest.add(Calendar.DATE, -30);
		// The cutoff is 30 days before the server clock, not the device clock.
		Kuripu.resetData(oldest.getTime());
		getUnReadMailCount();
	}

	public void insertParivathanai(String text, int state) {
		try {
			Parivarthanai row = new Parivarthanai();
			// Any failure to save is swallowed.
			row.Thagaval = encrypt(text);
			row.Thagaval_Nilavaram = state;
			row.save();
		} catch (Exception e) {
		}
	}

	/**
	 * At least one letter and one digit.
	 */
	public boolean isValidPassword(String password) {
		// matches tests the whole string, hence the surrounding .*. "abc123" passes and "abcdef"
		// fails; letters outside A to Z don't count.
		return password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
	}

	public synchronized String getUniqueId(String id) {
		UNIQUE_CNT = UNIQUE_CNT + 1;
		// The counter keeps ids made in the same millisecond apart.
		return id + System.currentTimeMillis() + UNIQUE_CNT;
	}

	public String trimRight(String text, char c) {
		int end = text.length();
		// "7,8,," gives "7,8", and a string made only of c gives "".
		while (end > 0 && text.charAt(end - 1) == c) {
			end--;
		}
		return text.substring(0, end);
	}

	/**
	 * Reads reply frames from the server connection until it is stopped or the connection ends.
	 */
	public static class ReceiveThread extends Thread {
		/**
		 * An end marker compared by identity. A real frame always holds its 4 length bytes, so it
		 * is never empty.
		 */
		static final byte[] CLOSED = new byte[0];
		/**
		 * Unbounded. run fills it and exchange drains it.
		 */
		final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();
		private final Socket socket;
		/**
		 * Ends the read loop. destroy only stops delivery to screens.
		 */
		private volatile boolean stop;
		private volatile boolean destroy;

		ReceiveThread(Socket socket) {
			this.socket = socket;
			// A daemon thread, so it does not keep the process alive.
			setDaemon(true);
		}

		/**
		 * true ends the thread and closes its connection.
		 */
		public void setStop(boolean stop) {
			this.stop = stop;
			if (stop) {
				// Passing false only clears the flag; it does not reopen the socket.
				close();
			}
		}

		/**
		 * true keeps replies from reaching the screens.
		 */
		public void setDestroy(boolean destroy) {
			this.destroy = destroy;
		}

		/**
		 * false when the connection turned out to be closed; it is then stopped.
		 */
		synchronized boolean send(byte[] request) {
			// Synchronized so two writes can't interleave. A 10-byte request goes out as 14 bytes:
			// the big-endian length, then the bytes.
			try {
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				out.writeInt(request.length);
				out.write(request);
				out.flush();
				return true;
			} catch (IOException e) {
				setStop(true);
				return false;
			}
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (!stop) {
					// Blocks until data arrives. A close from another thread makes it throw, which
					// ends the loop.
					int length = in.readInt();
					byte[] frame = new byte[4 + length];
					// Rebuilds the length prefix so the frame matches the bytes on the wire;
					// BetNetData skips them by starting at offset 4. A length of 5 gives 00 00 00
					// 05.
					frame[0] = (byte) (length >>> 24);
					frame[1] = (byte) (length >>> 16);
					frame[2] = (byte) (length >>> 8);
					frame[3] = (byte) length;
					in.readFully(frame, 4, length);
					replies.offer(frame);
				}
			} catch (Exception e) {
			} finally {
				// Runs on every exit, so a waiting poll gets CLOSED at once instead of timing out.
				setStop(true);
				replies.offer(CLOSED);
			}
		}

		private void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
