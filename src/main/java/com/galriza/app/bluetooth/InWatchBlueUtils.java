/*
 * Drives a wrist device over Bluetooth LE: static methods build short command frames (header 0x24,
 * a command byte, payload, one check byte) and hand them to BluetoothOpertionUtils.LostWriteData,
 * and some first file a Handler in the shared handlers map under the reply code they expect. The
 * static mGattUpdateReceiver parses notify frames and routes each reply code to the Handler filed
 * for it. Sport sync runs syncSportData, then readSportData (0x39), a 0x99 count reply, then 0x3A
 * requests answered one by one with 0x9A frames. On the last frame the records are stamped with
 * times, split into sleep or sport by isSleepTime in saveSportData, stored, and the device's frame
 * counter is reset. The updateDayIndicators overloads add values to per-day totals.
 */
package com.galriza.app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import com.galriza.app.InWatchApp;
import com.galriza.app.data.model.BlueToothModel;
import com.galriza.app.data.model.SportData;
import com.galriza.app.data.user.BluetoothDataDao;
import com.galriza.app.data.user.DayIndicatorsDao;
import com.galriza.app.data.user.EventLogDao;
import com.galriza.app.data.user.UserDaoMaster;
import com.galriza.app.data.user.UserDaoSession;
import com.galriza.app.data.user.UserDataUpload;
import com.galriza.app.data.user.model.BluetoothData;
import com.galriza.app.data.user.model.DayIndicators;
import com.galriza.app.data.user.model.EventLog;
import com.galriza.app.utils.Sport;
import com.galriza.app.utils.UserSettings;
import com.gartenix.lib.util.AppUtils;
import com.gartenix.lib.util.L;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InWatchBlueUtils {
	public static final int CONST_MORNING = 2;
	public static final int CONST_SLEEP = 1;
	/**
	 * Alert bytes sent by setScenceMode; they persist across calls and readScenceMode resends
	 * whatever values are stored.
	 */
	private static byte telMode=0x0;
	private static byte smsMode=0x0;
	private static byte alarmMode=0x0;
	private static byte connectMode=0x0;
	private static byte marqueeMode=0x0;
	private static byte mode=0x0;
	/**
	 * One Handler per expected reply code; registering again for the same code replaces the
	 * earlier Handler.
	 */
	private static HashMap<Byte,Handler> handlers = new HashMap<Byte,Handler>();
	/**
	 * Set true or false by the 0x92 reply status; a disconnect triggers reConnect only while this
	 * is true.
	 */
	public static boolean isValidUser = false;
	/**
	 * Guards syncSportData against overlapping syncs; set just before the first request and
	 * cleared by reConnect, checkUserId, an empty count reply, and both ends of saveSportData.
	 */
	public static boolean isSyncDataing = false;
	public static int SLEEP_TYPE = 0;
	private static int sport_sleep = 0;
	private static int not_wear_watch_sleep = 0;
	private static final int  not_wear_watch_sleep_TIME = 4 * 60;
	public static boolean IS_WEAR_WATCH = true;
	private static int sleep_step=0;
	private static int sleep_index=0;
	private static long StartSilentTime=0;
	/**
	 * Last mode passed to setScenceMode, None included.
	 */
	public static ScenceMode currentScenceMode;
	/**
	 * Id given to the last checkUserId call whose id was 9 characters or shorter.
	 */
	public static String currentUserid;
	
	public enum ScenceMode{Standard,Light,Shock,None}
	/**
	 * Holds sync counters as instance fields, and since the receiver is a single static object,
	 * they carry over from one broadcast to the next.
	 */
	public static final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		private byte[] SNDATA = new byte[20];
		// SportCount and SprotCountNew hold the frame total from the 0x99 reply; SportCountOld
		// counts frames received, which is also the index of the next frame to request.
		private int SportCount = 0;
		private int SportCountOld = 0;
		private int SprotCountNew = 0;
		// Running step sum sent as arg2 with each frame; it is only ever added to, so it grows
		// across syncs for the life of the receiver.
		private int AllData = 0;
		private int intervalFrames = 0;
		
		@Override
		public void onReceive(final Context context, Intent intent) {
			final String action = intent.getAction(); 
			// A connect event is only logged; the uid check after connecting is started from
			// reConnect's listener.
			if ("ti.android.ble.common.ACTION_GATT_CONNECTED".equals(action)) {
				L.d("ACTION_GATT_CONNECTED");
			} else if( BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				L.d("");
				// When the adapter changes state and checkBluetoothState reports it usable, a
				// logged-in user is reconnected using their furuiId.
				if(BluetoothOpertionUtils.getInstance(context).checkBluetoothState()){
					if(InWatchApp.app.getLoginUser()!=null)
						InWatchBlueUtils.reConnect(context,InWatchApp.app.getLoginUser().furuiId+"");
				}
			}else if ("ti.android.ble.common.ACTION_GATT_DISCONNECTED".equals(action)) {
				L.d("ACTION_GATT_DISCONNECTED");
				// Reconnects only when the last uid check succeeded, the user has a bound device,
				// and Bluetooth is usable.
				if(isValidUser&&InWatchApp.app.getLoginUser().isBindDevice&&BluetoothOpertionUtils.getInstance(context).checkBluetoothState()){
					InWatchBlueUtils.reConnect(context,InWatchApp.app.getLoginUser().furuiId+"");
				}
			} else if (!"ti.android.ble.common.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				if ("ti.android.ble.common.ACTION_DATA_NOTIFY".equals(action)) {
					L.d("ACTION_DATA_AVAILABLE");
					byte[] riData = intent.getByteArrayExtra("ti.android.ble.common.EXTRA_DATA");
					// Only frames starting with 0x24 that have at least a reply code are parsed;
					// the code is masked with 0xff because Java bytes are signed and 0x91 would
					// otherwise read as negative.
					if(riData!=null&&riData.length>=2&&riData[0]==(byte)0x24){
						switch (riData[1]&0xff) {
						case 0x91:
							if(riData.length>=10&&handlers.get((byte)0x91)!=null){
								JSONObject json=new JSONObject();
								Handler handler=handlers.get((byte)0x91);
								// Version is big-endian in bytes 5 and 6, e.g. 0x01, 0x02 gives
								// 258; bytes 8 and 9 form adc the same way.
								int verCode=(riData[5]&0xff)<<8;
								verCode|=riData[6]&0xff;
								int batteryLevel=riData[7]&0xff;
								int adc=((riData[8]&0xff)<<8)|riData[9]&0xff;
								try {
									json.put("verCode", verCode);
									json.put("dianLiang", batteryLevel);
									json.put("adc",adc);
									Message msg=new Message();
									msg.obj = json;
									handler.sendMessage(msg);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							break;
						case 0x92:
							if(riData.length<4){
								break;
							}
							if(handlers.get((byte)0x92)!=null){
								Handler handler=handlers.get((byte)0x92);
								// Byte 3 is the check status: 0x5 reports Const_Check_Uid_Ok and
								// 0x6 Const_Check_Uid_Error to the Handler filed under 0x92.
								if((riData[3]&0xff)==0x5){
									handler.sendEmptyMessage(Const_Check_Uid_Ok);
								}else if((riData[3]&0xff)==0x6){
									handler.sendEmptyMessage(Const_Check_Uid_Error);
								}
							}
							// The same status updates isValidUser even when no Handler is filed;
							// 0x3 closes the connection, and any other value leaves isValidUser as
							// it was.
							if((riData[3]&0xff)==0x5){
								isValidUser = true;
							}else if((riData[3]&0xff)==0x6){
								isValidUser = false;
							}else if((riData[3]&0xff)==0x3){
								BluetoothOpertionUtils.getInstance(context).close();
							}
							break;
						case 0x93:
							// Accepted only when byte 3 is 0x00; the Handler gets what=0 and
							// arg1=0 when byte 4 is 1, otherwise arg1=1; bytes 5 to 8 are read but
							// not forwarded.
							if(riData.length>=9&&(riData[3]&0xff)==0x00&&handlers.get((byte)0x93)!=null){
								Message msg=new Message();
								msg.what=0;
							
								int telS=riData[4]&0xff;
								int smsS=riData[5]&0xff;
								int alarmS=riData[6]&0xff;
								int connectS=riData[7]&0xff;
								int sceneS=riData[8]&0xff;
								
								if(telS==1){
									msg.arg1=0;
								}else{
									msg.arg1=1;
								}
								
								Handler handler=handlers.get((byte)0x93);
								handler.sendMessage(msg);
							}
							break;
						case 0x95:
							// Handled as what=1 with arg1=2 when byte 8 is 128 (0x80, the byte
							// setScenceMode writes for None); otherwise arg1 is 0 when byte 4 is
							// zero and 1 if not, the reverse of the 0x93 case.
							if(riData.length>=9&&handlers.get((byte)0x95)!=null){
								Message msg=new Message();
								msg.what=1;
								
								int telS=riData[4]&0xff;
								int smsS=riData[5]&0xff;
								int alarmS=riData[6]&0xff;
								int connectS=riData[7]&0xff;
								int sceneS=riData[8]&0xff;
								
								if(sceneS==128){
									msg.arg1=2;
								}else{
								if(telS==0){
									msg.arg1=0;
								}else{
									msg.arg1=1;
								}
								}
								Handler handler=handlers.get((byte)0x95);
								handler.sendMessage(msg);
							}
							break;
						case 0x99:
							if(riData.length<5){
								break;
							}
							// Frame total is big-endian in bytes 3 and 4; e.g. 0x00, 0x05 means
							// five frames.
							SportCount = ((riData[3]&0xff)<<8);
							SportCount |= riData[4]&0xff;
							// Each count reply restarts the transfer at frame 0.
							SportCountOld=0;
							SprotCountNew=SportCount;
							intervalFrames=SprotCountNew-SportCountOld;
							// True whenever at least one frame exists; with zero frames the sync
							// ends at once with state 1.
							if((SprotCountNew-1)>=SportCountOld){
								byte sportdata[] = new byte[6];
								sportdata[0] = (byte) 0x24;
								sportdata[1] = (byte) 0x3A;
								sportdata[2] = (byte) 2;
								sportdata[3] = (byte) (SportCountOld >> 8);
								sportdata[4] = (byte) (SportCountOld);
								// Check byte is the byte-truncated sum of bytes 0 to 4; for frame
								// 0 that is 0x24+0x3A+2+0+0 = 0x60.
								sportdata[5] = (byte) (sportdata[0] + sportdata[1] + sportdata[2] + sportdata[3] + sportdata[4]);
								BluetoothOpertionUtils.getInstance(context).LostWriteData(sportdata);
							}else{
								isSyncDataing=false;
								Intent in = new Intent("com.inwatch.health.SPORT_DATA_SYNC");
								in.putExtra("state", 1);
								context.sendBroadcast(in);
							}
							L.d("SportCount = " + SportCount);
							break;
						case 0x9A:
							if(riData.length<9){
								break;
							}
							L.d("   setp1 = " + (int) riData[5] + "   setp2 = " + (int) riData[6] + "  count = " + (int) riData[7] + "  sleepMODE = " + (int) riData[8]);
							// Bytes 5 and 6 give the step count big-endian, byte 7 how many times
							// the record repeats, and byte 8 selects data type 0 (when zero) or 1.
							final int dataCount=((riData[5]&0xff)<<8)|riData[6]&0xff;
							int count=riData[7]&0xff;
							AllData = AllData + dataCount;
							// Counted before the progress is computed, so with five frames the
							// second reply gives 2*100/5 = 40 percent.
							SportCountOld = SportCountOld + 1;
							
							// Frame replies go to the Handler filed under 0x99 by readSportData,
							// the same one that gets the progress messages.
							final Handler handler=handlers.get((byte)0x99);
							Message msg=handler.obtainMessage();
							msg.what=Const_Transfering;
							msg.arg1=(SportCountOld * 100) / SprotCountNew;
							msg.sendToTarget();
							if(SportCountOld <= SprotCountNew){
									L.d("SportCountOld = " + SportCountOld + "  SprotCountNew = " + SprotCountNew);
									byte sportdata[] = new byte[6];
									sportdata[0] = (byte) 0x24;
									sportdata[1] = (byte) 0x3A;
									sportdata[2] = (byte) 2;
									sportdata[3] = (byte) (SportCountOld >> 8);
									sportdata[4] = (byte) (SportCountOld);
									sportdata[5] = (byte) (sportdata[0] + sportdata[1] + sportdata[2] + sportdata[3] + sportdata[4]);
									// The next frame is requested only while frames remain; e.g.
									// with three frames, replies one and two request frames 1 and
									// 2, and reply three sends nothing and marks the record as
									// last.
									if(SportCountOld < SprotCountNew){
										BluetoothOpertionUtils.getInstance(context).LostWriteData(sportdata);
									}
									
									if(handlers.get((byte)0x99)!=null){
										Message msg1=new Message();
										SportData sportData=new SportData();
										sportData.stepCount=dataCount;
										sportData.sameCount=count;
										if((riData[8]&0xff)==0){
											sportData.dataType=0;
										}else{
											sportData.dataType=1;
										}
										// msg1.what stays 0, so the sync Handler treats it as a
										// data record rather than progress.
										msg1.arg1=dataCount;
										msg1.arg2=AllData;
										msg1.obj=sportData;
										if(SportCountOld == SprotCountNew){
											//存储一条数据就表已经到最后一条数据了
											sportData.isLast=true;
										
										}

										handler.sendMessage(msg1);
									}
								
							}else{
								// Reached only when more replies arrive than the count announced;
								// it ends the sync only if that count was zero.
								if(SprotCountNew == 0){
									isSyncDataing=false;
									Intent in = new Intent("com.inwatch.health.SPORT_DATA_SYNC");
									in.putExtra("state", 1);
									context.sendBroadcast(in);
								}
							}
								
							break;
						default:
							break;
						}
					}
				}else if ("com.inwatch.bluetooth.le.ACTION_DATA_RSSI".equals(action)) {
					String value = intent.getStringExtra("RSSI");
					L.d("value = " + value);
				}
			}
		}
	};

	
	/**
	 * Command 0x3E with one payload byte; telRemind, smsRemind, alarmRemind and setSportAmount
	 * send the same frame with other values in byte 3.
	 */
	public static void testLED(Context context){
		byte data[] = new byte[5];
		data[0] = (byte) 0x24;
		data[1] = (byte) 0x3E;
		data[2] = (byte) 1;
		data[3] = (byte) 8;
		data[4] = (byte) (data[0] + data[1] + data[2] + data[3]);
		BluetoothOpertionUtils.getInstance(context).LostWriteData(data);
	}

	/****
	 * 设置系统时间
	 * 
	 * @return
	 */
	public static Boolean setSystimer(Context context) {
		// Time.month is zero-based, and that value is sent unchanged.
		Time t=new Time();
		t.setToNow(); // 取得系统时间。
		int year = t.year;
		int month = t.month;
		int date = t.monthDay;
		int hour = t.hour; // 24小时制
		int fen = t.minute;
		int mao = t.second;

		L.d("debug", "year = " + year + "month = " + month + "date = " + date + "hour = " + hour + "mao = " + mao + "fen = " + fen);
		byte timedata[] = new byte[11];

		timedata[0] = (byte) 0x24;
		timedata[1] = (byte) 0x3B;
		timedata[2] = (byte) 7;

		// Only the low byte of the year is sent; byte 3 stays zero.
		timedata[4] = (byte) (year & 0xff);
		timedata[5] = (byte) month;
		timedata[6] = (byte) date;
		timedata[7] = (byte) hour;
		timedata[8] = (byte) fen;
		timedata[9] = (byte) mao;
		// Check byte here is the bitwise OR of bytes 0 to 9, not the sum used by the 0x3A and 0x3E
		// frames.
		for (int i = 0; i <= 9; i++) {
			timedata[10] |= timedata[i];
		}

		// Returns whatever LostWriteData reports for the write.
		return BluetoothOpertionUtils.getInstance(context).LostWriteData(timedata);
	}
	/**
	 * 一体机设置联动模式
	 * @params context context
	 * @params scenceMode Enum Standard Light  Shock None
	 */
	public static void setScenceMode(final Context context,ScenceMode scenceMode){
		final byte[] data = new byte[10];
		
		// None is kept as the current mode too, while the alert bytes below still come from the
		// last other mode. Only the mode byte becomes 0x80.
		if(scenceMode==ScenceMode.None){
			mode=(byte)0x80;
			currentScenceMode=scenceMode;
		}else{
			mode=0x00;
			currentScenceMode=scenceMode;
		}
		
		if(currentScenceMode!=null){
			// Standard and Shock turn on the first three alert bits, Light turns on only the
			// marquee bit, and None keeps the bytes from the last other mode.
			if(scenceMode==ScenceMode.Standard||scenceMode==ScenceMode.Shock){
			telMode=0x01;
			smsMode=0x02;
			alarmMode=0x04;
			connectMode=0x00;
			marqueeMode=0x00;
		}else if(scenceMode==ScenceMode.Light){
			telMode=0x00;
			smsMode=0x00;
			alarmMode=0x00;
			connectMode=0x00;
			marqueeMode=0x10;
		}
		}
		
		// The first frame (type 0x34) carries the mode byte, and the second frame (type 0x33) sets
		// the alert bits. For None, the second frame is skipped.
		data[0] = 0x24;
		data[1] = 0x34;
		data[2] = 0x5;
		data[3] = telMode;
		data[4] = smsMode;
		data[5] = alarmMode;
		data[6] = connectMode;
		data[7] = mode;
		data[8] = marqueeMode;
		
		// Check byte is the OR of bytes 0 to 8.
		for(byte i=0;i<=8;i++){
			data[9]|=data[i];
		}
		BluetoothOpertionUtils.getInstance(context).LostWriteData(data);
		
		if(currentScenceMode!=null){
			if(scenceMode==ScenceMode.None){
				return;
			}
			// The second frame clears every alert bit for Standard and Light, and sets all five
			// bits (0x01 to 0x10) for Shock.
			if(scenceMode==ScenceMode.Standard||scenceMode==ScenceMode.Light){
				telMode=0x00;
				smsMode=0x00;
				alarmMode=0x00;
				connectMode=0x00;
				marqueeMode=0x00;
			}else if(scenceMode==ScenceMode.Shock){
				telMode=0x01;
				smsMode=0x02;
				alarmMode=0x04;
				connectMode=0x08;
				marqueeMode=0x10;
			}
			}

			data[0]=0x24;
			data[1]=0x33;
			data[2]=0x5;
			// Byte 3 is 0x80 here, whereas readScenceMode sends the same 0x33 frame with byte 3 at
			// 0x0.
			data[3]=(byte) 0x80;
			data[4]=telMode;
			data[5]=smsMode;
			data[6]=alarmMode;
			data[7]=connectMode;
			data[8]=marqueeMode;
			for(byte i=0;i<=8;i++){
				data[9]|=data[i];
			}

				BluetoothOpertionUtils.getInstance(context).LostWriteData(data);
		
	
	}
	/**
	 * 读取一体机中的情景模式
	 * @param context
	 * @param handler
	 */
	public static void readScenceMode(final Context context,Handler handler){
		// The same Handler is filed under 0x95 and 0x93, so it gets the 0x35 query's reply as
		// what=1 and the 0x33 frame's reply as what=0.
		handlers.put((byte)0x95, handler);
		final byte[] data = new byte[4];
		data[0] = 0x24;
		data[1] = 0x35;
		data[2] = 0x0;
		data[3] =(byte)( data[0]+data[1]+data[3]);
		
		BluetoothOpertionUtils.getInstance(context).LostWriteData(data);
		
		handlers.put((byte)0x93, handler);
		byte[] data1 = new byte[10];
		data1[0] = 0x24;
		data1[1] = 0x33;
		data1[2] = 0x5;
		data1[3] = 0x0;
		// Resends the alert bytes saved by the last setScenceMode, all zero if it has never run.
		data1[4]=telMode;
		data1[5]=smsMode;
		data1[6]=alarmMode;
		data1[7]=connectMode;
		data1[8]=marqueeMode;
		for (int i = 0; i <= 8; i++) {
			data1[9] |= data1[i];
		}
		BluetoothOpertionUtils.getInstance(context).LostWriteData(data1);
	}
	/**
	 * 向一体机写入唯一的标识Id
	 * 
	 * @param userid
	 * @return
	 */
	public static boolean writeUserId(Context context,String userid){
		boolean result=false;
		String _userId=userid;
		// Ids longer than 9 characters return false with nothing sent; shorter ones are
		// left-padded with '0', e.g. "1234" becomes "000001234".
		if(userid.length()<=9){
			if(userid.length()<9){
				for (int i = 0; i < (9-userid.length()); i++) {
					_userId = "0"+_userId;
				}
			}
			byte[] userIdData = _userId.getBytes();
			byte[] data = new byte[15];
			data[0] = 0x24;
			data[1] = 0x32;
			data[2] = 11;
			// Byte 3 picks the action: 0x4 here and in checkUserId, 0x3 in deleteUserId; the rest
			// of the frame is the same.
			data[3] = 0x4;
			data[4] = (byte) 0xF0;
			for (byte i = 0; i < 9; i++) {
				data[i + 5] = userIdData[i];
			}
			// Check byte is the sum of bytes 0 to 13, wrapping modulo 256.
			for (byte i = 0; i < 14; i++) {
				data[14] += data[i];
			}
			
			BluetoothOpertionUtils.getInstance(context).LostWriteData(data);
			// true only means the frame was handed to LostWriteData, not that the write or the
			// device accepted it.
			return true;
		}
		return result;
	}
	public static void reConnect(final Context context,final String lastUserId){
		// lastUserId is only tested for null; it is not put in any frame.
		if(lastUserId!=null){
			isSyncDataing=false;
			BluetoothOpertionUtils ble=BluetoothOpertionUtils.getInstance(context);
			if(ble!=null){
				ble.close();
			}
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one, such as the receiver's onReceive thread.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case Const_Check_Uid_Ok:// 匹配成功
						Log.d("inwatch_bt", "Const_Check_Uid_Ok");
						break;
					case Const_Check_Uid_Error:// 用户id不一致
						Log.d("inwatch_bt", "Const_Check_Uid_Error");
						// On a mismatch the device is sent the delete-id frame.
						deleteUserId(context, "");
						break;
					}
				}
			};
			BluetoothOpertionUtils.getInstance(context).reConnect(
					new BluetoothOpertionUtils.BluetoothConnectListener() {
						@Override
						public void onConnectResult(final boolean isConnected) {
							// Waits one second after the connect result, then another 300 ms after
							// removing the listener, before the uid check is sent.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (isConnected) {
										BluetoothOpertionUtils.getInstance(context).removeConnectChangeListener();
										handler.postDelayed(new Runnable() {
											public void run() {
												// Passing this Handler files it under 0x92, so the
												// check reply reaches the Ok/Error cases above.
												checkUserId(context,"", handler);
											}
										}, 300);
									}
								}
							}, 1000);

						}
					});
		}

	}
	/**
	 * 与用户Id对码
	 * @param userid
	 * @return
	 */
	public static boolean checkUserId(Context context,String userid,Handler handler){
		boolean result=false;
		String _userId=userid;
		// Any pending sync flag is cleared even when the id is too long and nothing is sent.
		isSyncDataing=false;
		if(userid.length()<=9){
			currentUserid=userid;
			handlers.put((byte)0x92, handler);
			if(userid.length()<9){
				for (int i = 0; i < (9-userid.length()); i++) {
					_userId = "0"+_userId;
				}
			}
				byte[] userIdData = _userId.getBytes();
				byte[] data = new byte[15];
				data[0] = 0x24;
				data[1] = 0x32;
				data[2] = 11;
				data[3] = 0x4;
				data[4] = (byte) 0xF0;
				for (byte i = 0; i < 9; i++) {
					data[i + 5] = userIdData[i];
				}
				for (byte i = 0; i < 14; i++) {
					data[14] += data[i];
				}
				
				BluetoothOpertionUtils.getInstance(context).LostWriteData(data);
			return true;
		}
		return result;
		
	}
	
	/**
	 * what values the receiver sends to the 0x92 Handler for status bytes 0x5 and 0x6.
	 */
	public final static int Const_Check_Uid_Ok = 0x02;
	public final static int Const_Check_Uid_Error = 0x03;
	/**
	 * 向一体机设置睡觉与起床时间，顺便上传设置信息，把时间设置上去
	 * sleepTime 23:46 wakeupTime 08:30
	 * @param context
	 */
	public static void setSleepTime(Context context){
		// Settings are saved and uploaded before the times are sent to the device.
		UserSettings userS = UserSettings.loaduserSettings();
		userS.saveUserSetings();
		
		UserDataUpload userDataUpload=UserDataUpload.getInstance(context);
		userDataUpload.uploadUserSettings();
		
		Time wakeUptime = new Time();
		// Times are "HH:mm" strings, e.g. "23:46" gives hour 23, minute 46; a string without a
		// colon or with non-digits throws.
		wakeUptime.hour = Integer.parseInt(userS.wakeup_time.split(":")[0]);
		wakeUptime.minute = Integer.parseInt(userS.wakeup_time.split(":")[1]);

		Time sleepTime = new Time();
		sleepTime.hour = Integer.parseInt(userS.sleep_time.split(":")[0]);
		sleepTime.minute = Integer.parseInt(userS.sleep_time.split(":")[1]);

		setSleepTime(context,sleepTime, wakeUptime);
	}
	
	public static boolean deleteUserId(Context context,String userid){
		boolean result=false;
		String _userId=userid;
		if(userid.length()<=9){
			if(userid.length()<9){
				for (int i = 0; i < (9-userid.length()); i++) {
					_userId = "0"+_userId;
				}
			}
			byte[] userIdData = _userId.getBytes();
			byte[] data = new byte[15];
			data[0] = 0x24;
			data[1] = 0x32;
			data[2] = 11;
			data[3] = 0x3;
			data[4] = (byte) 0xF0;
			for (byte i = 0; i < 9; i++) {
				data[i + 5] = userIdData[i];
			}
			for (byte i = 0; i < 14; i++) {
				data[14] += data[i];
			}
			
			BluetoothOpertionUtils.getInstance(context).LostWriteData(data);
			return true;
		}
		return result;
	}
	/**
	 * 设置蓝牙Connect间隔
	 * @param context
	 */
	public static void setBlueInterval(Context context){
		// The payload is the byte pair 0x36, 0x4 sent three times; the check byte is the sum of
		// bytes 0 to 6.
		byte data[] = new byte[8];
		data[0] = (byte) 0x24;
		data[1] = (byte) 0x36;
		data[2] = (byte) 0x4;
		data[3] = (byte) 0x36;
		data[4] = (byte) 0x4;
		data[5] = (byte) 0x36;
		data[6] = (byte) 0x4;
		data[7] = (byte) (data[0] + data[1] + data[2] + data[3] + data[4] + data[5] + data[6]);
		BluetoothOpertionUtils.getInstance(context).LostWriteData(data);
	}
	/**
	 *读取运动数据，按照包数读取
	 */
	public static void readSportData(Context context,Handler handler){
		// This Handler receives both the Const_Transfering progress messages and the per-frame
		// records during a sync.
		handlers.put((byte)0x99, handler);
		byte[] data = new byte[4];
		data[0] = 0x24;
		data[1] = 0x39;
		data[2] = 0x0;
		// Check byte is the sum of bytes 0 to 2.
		data[3] =(byte)( data[0]+data[1]+data[2]);
		
		BluetoothOpertionUtils.getInstance(context).LostWriteData(data);
		
	}
	/**
	 * 请求发送运动数据
	 * @param context
	 * @param matrixFrameH
	 *            帧高位
	 * @param matrixFrameL
	 *            帧低位
	 */
	public static void readSportData(Context context,Handler handler,byte matrixFrameH,byte matrixFrameL) {
		// The frame index is split into high and low bytes, matching the 0x3A requests the
		// receiver builds itself during a sync.
		handlers.put((byte)0x9A, handler);
		byte data[] = new byte[6];
		data[0] = (byte) 0x24;
		data[1] = (byte) 0x3A;
		data[2] = (byte) 2;
		data[3] = matrixFrameH;
		data[4] = matrixFrameL;
		data[5] = (byte) (data[0] + data[1] + data[2] + data[3] + data[4]);
		BluetoothOpertionUtils.getInstance(context).LostWriteData(data);
	}
	/**
	 * 来电提醒
	 * @param context
	 */
	public static void telRemind(Context context){
		byte data[] = new byte[5];
		data[0] = (byte) 0x24;
		data[1] = (byte) 0x3E;
		data[2] = (byte) 1;
		data[3] = (byte) 3;
		data[4] = (byte) (data[0] + data[1] + data[2] + data[3]);
		BluetoothOpertionUtils.getInstance(context).LostWriteData(data);
	}
	/**
	 * 短信提醒
	 * @param context
	 */
	public static void smsRemind(Context context){
		byte data[] = new byte[5];
		data[0] = (byte) 0x24;
		data[1] = (byte) 0x3E;
		data[2] = (byte) 1;
		data[3] = (byte) 2;
		data[4] = (byte) (data[0] + data[1] + data[2] + data[3]);
		BluetoothOpertionUtils.getInstance(context).LostWriteData(data);
	}
	/**
	 * 闹钟提醒
	 * @param context
	 */
	public static void alarmRemind(Context context){
		byte data[] = new byte[5];
		data[0] = (byte) 0x24;
		data[1] = (byte) 0x3E;
		data[2] = (byte) 1;
		data[3] = (byte) 7;
		data[4] = (byte) (data[0] + data[1] + data[2] + data[3]);
		BluetoothOpertionUtils.getInstance(context).LostWriteData(data);
	}
	/**
	 * 运动数值提醒
	 * @param context
	 */
	public static void setSportAmount(Context context){
		byte data[] = new byte[5];
		data[0] = (byte) 0x24;
		data[1] = (byte) 0x3E;
		data[2] = (byte) 1;
		data[3] = (byte) 6;
		data[4] = (byte) (data[0] + data[1] + data[2] + data[3]);
		BluetoothOpertionUtils.getInstance(context).LostWriteData(data);
	}
	/**
	 * 重置运动帧
	 * @param context
	 */
	public static void resetSportFrame(Context context){
		// Command 0x44 with two zero payload bytes; saveSportData sends it after a successful
		// save.
		byte data[] = new byte[6];
		data[0] = (byte) 0x24;
		data[1] = (byte) 0x44;
		data[2] = (byte) 2;
		data[3] = (byte) 0;
		data[4] = (byte) 0;
		data[5] = (byte) (data[0] + data[1] + data[2] + data[3] + data[4]);
		BluetoothOpertionUtils.getInstance(context).LostWriteData(data);
	}
	/**
	 * 设置闹钟 time从系统取出，向硬件发送一个命令
	 */
	public static void setAlarm(Context context,Time time) {

		// Sends the current system time; the full year goes as two bytes, high byte first, and
		// month is zero-based as in Time.
		Time t=new Time();
		t.setToNow(); // 取得系统时间。
		int year = t.year;
		int month = t.month;
		int date = t.monthDay;
		int hour = t.hour; // 24小时制
		int fen = t.minute;
		int mao = t.second;

		byte timedata[] = new byte[12];

		timedata[0] = (byte) 0x24;
		timedata[1] = (byte) 0x40;
		timedata[2] = (byte) 8;
		timedata[3] = (byte) 1;

		timedata[4] = (byte) ((year>>8) & 0xff);
		timedata[5] = (byte) (year & 0xff);
		timedata[6] = (byte) month;
		timedata[7] = (byte) date;
		timedata[8] = (byte) hour;
		timedata[9] = (byte) fen;
		timedata[10] = (byte) mao;
		// Check byte is the OR of bytes 0 to 10.
		for (int i = 0; i <= 10; i++) {
			timedata[11] |= timedata[i];
		}

		BluetoothOpertionUtils.getInstance(context).LostWriteData(timedata);
	}
	/**
	 * 设置睡眠闹钟
	 * @param context
	 * @param inSleeptime 入睡时间
	 * @param outSleepTime 起床时间
	 * @return
	 */
	public static boolean setSleepTime(Context context,Time inSleeptime,Time outSleepTime){

		byte timedata[] = new byte[12];
		timedata[0] = (byte) 0x24;
		timedata[1] = (byte) 0x42;
		timedata[2] = (byte) 5;
		timedata[3] = (byte) 1;

		// Bytes 4 to 7 are sleep hour and minute, then wake hour and minute; the check byte at
		// index 8 is the OR of bytes 0 to 7, and bytes 9 to 11 stay zero in the 12-byte frame.
		timedata[4] = (byte) inSleeptime.hour;
		timedata[5] = (byte) inSleeptime.minute;
		timedata[6] = (byte) outSleepTime.hour;
		timedata[7] = (byte) outSleepTime.minute;
		for (int i = 0; i <= 7; i++) {
			timedata[8] |= timedata[i];
		}

		return BluetoothOpertionUtils.getInstance(context).LostWriteData(timedata);
	}
	
	
	/**
	 * 读取一体机中存储的睡眠时间
	 * @param context
	 */
	public static void readSleepTime(Context context,Handler handler){
		// Files the Handler under 0x83; the check byte sums bytes 0 to 3 because byte 4 is still
		// zero when it is read.
		handlers.put((byte)0x83, handler);
		byte timedata[] = new byte[5];
		timedata[0] = (byte) 0x24;
		timedata[1] = (byte) 0x44;
		timedata[2] = (byte) 1;
		timedata[3] = (byte) 0;

		timedata[4] = (byte) (timedata[0] + timedata[1] + timedata[2] + timedata[3] + timedata[4]);

		BluetoothOpertionUtils.getInstance(context).LostWriteData(timedata);
	}
	/**
	 * 读取一体机所有设备信息
	 * @param context
	 * @param handler
	 */
	public static void readDeviceInfo(Context context,Handler handler){
		// The 0x91 reply is parsed into a JSON object with verCode, dianLiang and adc before it
		// reaches this Handler.
		handlers.put((byte)0x91, handler);
		byte timedata[] = new byte[4];

		timedata[0] = (byte) 0x24;
		timedata[1] = (byte) 0x31;
		timedata[2] = (byte) 0;
		timedata[3] =(byte)( timedata[0] + timedata[1] + timedata[2]);
		BluetoothOpertionUtils.getInstance(context).LostWriteData(timedata);
	}
	public static String getSnStr(byte[] snBytes){
		// Copies bytes 13 to 32 of the input, so snBytes must hold at least 33 bytes or the loop
		// throws; the String uses the platform default charset.
		byte sncode[] = new byte[20];
		for (int i = 0; i < 20; i++) {
			sncode[i] = snBytes[i + 13];
			L.d("scanRecord["+i+"]"+(int)sncode[i]);
		}
		String snStr=new String(sncode);
		return snStr;
	}
		
	static List<EventLog> getEventLogs(Context context){
		UserSettings userSettings = UserSettings.loaduserSettings();
		String sleepTime = userSettings.sleep_time;
		int hour = Integer.parseInt(sleepTime.split(":")[0]);
		int minute = Integer.parseInt(sleepTime.split(":")[1]);
		int wakuHour = Integer.parseInt(userSettings.wakeup_time.split(":")[0]);
		int backTime = 0;
		// A wake hour below the sleep hour means the night crosses midnight; then backTime is
		// (24-hour)*60-(minute-3) minutes, e.g. sleep 23:46 gives 60-43 = 17.
		if(wakuHour<hour){
			backTime=(24-hour)*60-(minute-3);
		}
		// Reads event logs newest first, within a 24-hour window (in seconds) starting at
		// AppUtils.getCurrentTime(4) and moved earlier by backTime minutes.
		List<EventLog> eventLogList = UserDaoMaster.getDefaultDaoSessionForUser(context).getEventLogDao().queryBuilder().orderDesc(EventLogDao.Properties.Create_time).where(EventLogDao.Properties.Create_time.gt(AppUtils.getCurrentTime(4)
		            - backTime * 60), EventLogDao.Properties.Create_time.lt(AppUtils.getCurrentTime(4) + 86400L - backTime * 60)).orderDesc(EventLogDao.Properties.Create_time).list();
		return eventLogList;
	}
	
	/**
	 * Values carried as "state" in SPORT_DATA_SYNC broadcasts; Const_Transfering is also the what
	 * code of progress messages from the receiver.
	 */
	public static final int Const_SyncPercent=99;
	public static final int Const_Transfering=98;
	public static final int Const_Transfering_over=97;
	/**
	 * 向一体机发送请求运动数据
	 * @param context
	 */
	public static void syncSportData(final Context context){
		// A second call while a sync is running does nothing.
		if(!isSyncDataing){
			sendSyncPercent(context, 0 ,Const_Transfering);
			// A new Handler per sync, so the record list and the day totals start empty each time.
			final Handler handler=new Handler(){
				List<SportData> sportDatas=new ArrayList<SportData>();
				
				int today_steps=0;
				int today_energy=0;
				
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case Const_Transfering:
						int percent = msg.arg1;
						// Progress is forwarded only while it is at most 100.
						if (percent <= 100) {
							sendSyncPercent(context, percent, Const_Transfering);
						}

						break;
					default:
						SportData sportData=(SportData) msg.obj;
						if(sportData!=null){
							// A record with sameCount n becomes n separate copies, and only the
							// final copy of a last record keeps isLast; records with sameCount 0
							// are kept as received.
							if(sportData.sameCount>0){
								for(int i=0;i<sportData.sameCount;i++){
									SportData sd=new SportData();
									sd.dataType=sportData.dataType;
									sd.stepCount=sportData.stepCount;
									if(sportData.isLast&&i==sportData.sameCount-1){
										sd.isLast=true;
									}
									sportDatas.add(sd);
								}
							}else{
								sportDatas.add(sportData);
							}
								
						if(sportData.isLast){
							long dt  = System.currentTimeMillis();
							long zero = AppUtils.getCurrentTime(4) * 1000L;
							
							// records are stamped backwards from now, 3 minutes apart
							for(int i=sportDatas.size()-1;i>=0;i--){
								SportData sd=sportDatas.get(i);
								sd.createTime=dt;
								dt -= 180000L;
								if(dt > zero){
									today_steps += sd.stepCount;
									today_energy += Sport.KcalMethod3(InWatchApp.app.getLoginUser().userWeight, sd.stepCount, InWatchApp.app.getLoginUser().userHeight);
								}
							}
							
							// dt is now 3 minutes before the oldest record, so the stored event
							// logs are added to the totals only when the whole batch lies after
							// the start of today.
							final long currentTime = dt;
							final long today_starttime = zero;
							
							// Adds step_count and energy_consume from the day's event logs, then
							// broadcasts the totals with Const_Transfering_over; a log whose
							// detail is not valid JSON is skipped.
							new Thread(new Runnable() {
								public void run() {
									if(currentTime > today_starttime){
									List<EventLog> logs = getEventLogs(context);
									for (Iterator<EventLog> iterator = logs.iterator(); iterator.hasNext();) {
										EventLog log = (EventLog) iterator.next();
										try {
											JSONObject detail = new JSONObject(log.getDetail());
											if (detail.has("step_count")) {
												today_steps += detail.getInt("step_count");
											}
											if (detail.has("energy_consume")) {
												today_energy += detail.getInt("energy_consume");
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									}
									Intent in = new Intent("com.inwatch.health.SPORT_DATA_SYNC");
									in.putExtra("state", Const_Transfering_over);
									in.putExtra("today_steps", today_steps);
									in.putExtra("today_energy", today_energy);
									context.sendBroadcast(in);
								};
							}).start();
							// Saving runs on its own thread, starting with a 0 percent
							// Const_SyncPercent broadcast.
							new Thread(new Runnable() {
								public void run() {
									sendSyncPercent(context, 0, Const_SyncPercent);
									saveSportData(context, sportDatas);
								}
							}).start();
							
						}
					}
					break;
					}
				}
			};
			// The flag is set before the first request so replies arriving quickly still see a
			// sync in progress.
			isSyncDataing=true;
			readSportData(context, handler);
		}
	}
	
	static void sendSyncPercent(Context context, int percent, int state) {
		Intent in = new Intent("com.inwatch.health.SPORT_DATA_SYNC");
		in.putExtra("state", state);
		in.putExtra("percent", percent);
		context.sendBroadcast(in);
	}
	private static boolean isSleep(long sportDataTime) {
		// Bit 0 of isSleepTime's result marks sleep; isMorning tests bit 1.
		return (isSleepTime(sportDataTime)&1) == 1;
	}
	public static boolean isMorning(long sportDataTime) {
		return (isSleepTime(sportDataTime)&2) == 2;
	}

	/**
	 * can used to compute morning and night sleep
	 * returns 1 if the time is within sleep time, plus 2 if it counts as morning sleep
	 * @param sportDataTime
	 * @return
	 */
	private static int isSleepTime(long sportDataTime) {
		int isSleep = 0; 
		//00 :isSleep(f) flase ;isMorning(f)flase"
		//01 :isSleep(t)true;isMorning(f)flase ;"
		//10 :isSleep(f)flase ;isMorning(t)true"
		//11 :isSleep(t)true;isMorning(t)true"
		
		int isMorning = 0;

		// Settings are reloaded on every call, and the record's hour and minute come from Date in
		// the device's local time zone.
		UserSettings userSettings = UserSettings.loaduserSettings();
		Time sleepTime = new Time();
		sleepTime.hour = Integer.parseInt(userSettings.sleep_time.split(":")[0]);
		sleepTime.minute = Integer.parseInt(userSettings.sleep_time.split(":")[1]);

		int wakeupHour = Integer.parseInt(userSettings.wakeup_time.split(":")[0]);
		int wakeupMinute = Integer.parseInt(userSettings.wakeup_time.split(":")[1]);

		Time dataTime = new Time();
		Date dataDate = new java.util.Date(sportDataTime);
		dataTime.hour = dataDate.getHours();
		dataTime.minute = dataDate.getMinutes();

		// Sleep and wake on the same night, e.g. 01:00 to 07:00: every time gets the morning bit,
		// and 03:20 is also sleep; times in the sleep hour count only after the sleep minute, and
		// times in the wake hour only before the wake minute.
		if (sleepTime.hour < wakeupHour) {
			isMorning = 2;
			if (sleepTime.hour < dataTime.hour && dataTime.hour < wakeupHour ) {
				isSleep = 1;
			} else if (sleepTime.hour == dataTime.hour) {
				if (sleepTime.minute < dataTime.minute)
					isSleep = 1;
			} else if (dataTime.hour == wakeupHour && wakeupMinute > dataTime.minute) {
				isSleep = 1;
			}
		} else if (sleepTime.hour == wakeupHour) {
			if (dataTime.hour == wakeupHour) {
				if (sleepTime.minute < wakeupMinute) {
					isMorning = 2;
					if (dataTime.minute >= sleepTime.minute && dataTime.minute <= wakeupMinute)
						isSleep = 1;
				} else if (sleepTime.minute > wakeupMinute && (dataTime.minute >= sleepTime.minute || dataTime.minute <= wakeupMinute)) {
					isSleep = 1;
				}
			}
		} else if (sleepTime.hour > wakeupHour) {
			if (dataTime.hour <= sleepTime.hour && dataTime.hour >= wakeupHour) {
				if (dataTime.hour == sleepTime.hour) {
					if (sleepTime.minute < dataTime.minute) {
						isSleep = 1;
						isMorning = 0;
					}
				} else if (dataTime.hour == wakeupHour && wakeupMinute > dataTime.minute) {
					isSleep = 1;
					isMorning = 2;
				}
			} else {
				isSleep = 1;
				if (dataTime.hour > sleepTime.hour) {
					isMorning = 0;
				} else if (dataTime.hour < wakeupHour) {
					isMorning = 2;
				}
			}
		}
		Log.d("sleep_check","isSleep="+isSleep+" isMorning="+isMorning+" step="+sleep_step);
		return isSleep+isMorning;
	}

	
	static void saveSportData(Context context, List<SportData> _sportDatas){
		UserDaoSession userDaoSession = UserDaoMaster.getDefaultDaoSessionForUser(context);
		EventLogDao eventLogDao = userDaoSession.getEventLogDao();

		final List<SportData> sportDatas = _sportDatas;
		EventLog eventLog = null;
		BlueToothModel model = BlueToothModel.loadBlueToothModel(InWatchApp.app.getLoginUser().deviceAddress);

		try {
			int index = 0;
			int lastpercent = 0;
			// SleepTreatment.getData must run before the loop and saveData after it, with every
			// sleepTreat call in between.
			SleepTreatment.getData(context);
			for (Iterator<SportData> iterator = sportDatas.iterator(); iterator.hasNext();) {
				SportData sportData = iterator.next();
				index++;
				// The newest event log is fetched again for every record, so each treatment call
				// sees anything written for the record before it.
				List<EventLog> eventLogs = eventLogDao.queryBuilder().orderDesc(EventLogDao.Properties.Id).limit(1).list();
				if(eventLogs != null && eventLogs.size() > 0) eventLog = eventLogs.get(0);
				// Progress is broadcast each time the whole percent rises; e.g. with 250 records
				// the first update is 1 percent at record 3.
				int percent=index*100/sportDatas.size();
				if(percent-lastpercent>=1){
					sendSyncPercent(context, percent, Const_SyncPercent);
					lastpercent = percent;
				}
				// Records over 10000 steps are left out of the treatments but are still stored as
				// raw data below.
				if(sportData.stepCount <= 10000){
					// Sleep records get only the sleep treatment; all others get the non-sleep
					// sleep treatment followed by the sport treatment.
					if (isSleep(sportData.createTime)) {
						SleepTreatment.sleepTreat(eventLogDao,eventLog,sportData,model,context,true);
					} else {
						SleepTreatment.sleepTreat(eventLogDao,eventLog,sportData,model,context,false);
						SportTreatment.sportTreat(eventLogDao,eventLog,sportData,model,context);
					}
				}
			}
			SleepTreatment.saveData(context);
			
			final BluetoothDataDao dataDao = userDaoSession.getBluetoothDataDao();
			
			// Raw records are inserted on a separate thread with state 1, while the steps after it
			// continue without waiting.
			new Thread(new Runnable(){
				public void run(){
					for(SportData sd : sportDatas){
						BluetoothData data = new BluetoothData();
						data.setStep(sd.stepCount);
						data.setType(sd.dataType);
						data.setCreate_time(sd.createTime);
						data.setState(1);
						dataDao.insertOrReplace(data);
					}
				}
			}).start();
			
			
			isSyncDataing=false;
			Intent in = new Intent("com.inwatch.health.SPORT_DATA_SYNC");
			in.putExtra("state", 0);
			context.sendBroadcast(in);
			// The device's frame counter is reset only after a successful pass; the JSONException
			// path below sends state 2 and leaves the device's frames as they were.
			resetSportFrame(context);
			UserDataUpload.getInstance(context).upload();
		} catch (JSONException e) {
			e.printStackTrace();
			
			isSyncDataing=false;
			Intent in = new Intent("com.inwatch.health.SPORT_DATA_SYNC");
			in.putExtra("state", 2);
			context.sendBroadcast(in);
		}
	}
	
	/**
	 * Adds value to the diet total of the day that contains create_time.
	 * 
	 * @param context
	 * @param value
	 * @param create_time
	 */
	public static void updateDayIndicators(Context context,float value,long create_time){
		// Formatting create_time as yyyyMMdd and parsing it back gives the start of that day in
		// milliseconds; it is stored in seconds, so it matches Date_time.
		long dayTime=AppUtils.parseTime(AppUtils.formatDateTime(create_time, "yyyyMMdd"), "yyyyMMdd").getTime();
		UserDaoSession userDaoSession = UserDaoMaster.getDefaultDaoSessionForUser(context);
		DayIndicatorsDao dayInDao = userDaoSession.getDayIndicatorsDao();
		QueryBuilder<DayIndicators> qb=dayInDao.queryBuilder();
		qb.where(DayIndicatorsDao.Properties.Date_time.eq(dayTime/1000));
		List<DayIndicators> dayIndicators=qb.list();
		DayIndicators dayIndicator;
		// The first row for the day is reused, or a new one is made with that day's key.
		if(dayIndicators!=null&&dayIndicators.size()>0){
			dayIndicator = dayIndicators.get(0);
		}else{
			dayIndicator=new DayIndicators();
			dayIndicator.setDate_time(dayTime/1000);
		}
		int time=dayIndicator.getDiet();
		// The float is added and then cut to int, e.g. diet 100 plus 12.7 gives 112.
		dayIndicator.setDiet((int)(time+value));
		dayIndicator.setState(1);
		dayInDao.insertOrReplace(dayIndicator);
		
	}
	
	/*************************************************
	 * 
	 * sport is stored as "kcal:step"
	 ****************************************************/
	public static void updateDayIndicators(Context context,String value, long create_time){
		long dayTime = AppUtils.parseTime(AppUtils.formatDateTime(create_time, "yyyyMMdd"), "yyyyMMdd").getTime();
		UserDaoSession userDaoSession = UserDaoMaster.getDefaultDaoSessionForUser(context);
		DayIndicatorsDao dayInDao = userDaoSession.getDayIndicatorsDao();
		QueryBuilder<DayIndicators> qb = dayInDao.queryBuilder();
		qb.where(DayIndicatorsDao.Properties.Date_time.eq(dayTime / 1000));
		List<DayIndicators> dayIndicators = qb.list();
		DayIndicators dayIndicator;
		if (dayIndicators != null && dayIndicators.size() > 0) {
			dayIndicator = dayIndicators.get(0);
		} else {
			dayIndicator = new DayIndicators();
			dayIndicator.setDate_time(dayTime / 1000);
		}
		String daySport_old = dayIndicator.getSport();
		String[] values = value.split(":");
		// Both the new value and the stored one must have the form "kcal:step" with integer parts,
		// or parsing throws.
		String[] values_old = daySport_old.split(":");

		int dayKcal = Integer.parseInt(values[0]);
		int dayStep = Integer.parseInt(values[1]);

		int dayKcal_old = Integer.parseInt(values_old[0]);
		int dayStep_old = Integer.parseInt(values_old[1]);

		String newValues = "";
		// Both ints are summed before the concatenation starts, so "120:3000" plus "15:400" gives
		// "135:3400".
		newValues += dayKcal_old + dayKcal + ":" + (dayStep_old + dayStep)  ;
		dayIndicator.setSport(newValues);
		dayIndicator.setState(1);
		dayInDao.insertOrReplace(dayIndicator);
	}
	
	/**
	 * 睡眠数据存储到数据库
	 * 
	 * @param context
	 * @param value
	 * @param create_time
	 * @param isMorning
	 *            true是早睡数据false夜间睡眠数据
	 * 
	 */
	public static void updateDayIndicators(Context context, float value, long create_time, boolean isMorning) {
		long dayTime = AppUtils.parseTime(AppUtils.formatDateTime(create_time, "yyyyMMdd"), "yyyyMMdd").getTime();
		UserDaoSession userDaoSession = UserDaoMaster.getDefaultDaoSessionForUser(context);
		DayIndicatorsDao dayInDao = userDaoSession.getDayIndicatorsDao();
		QueryBuilder<DayIndicators> qb = dayInDao.queryBuilder();
		qb.where(DayIndicatorsDao.Properties.Date_time.eq(dayTime / 1000));
		List<DayIndicators> dayIndicators = qb.list();
		DayIndicators dayIndicator;
		if (dayIndicators != null && dayIndicators.size() > 0) {
			dayIndicator = dayIndicators.get(0);
		} else {
			dayIndicator = new DayIndicators();
			dayIndicator.setDate_time(dayTime / 1000);
		}

		// The flag selects the column: morning_sleep when true, night_sleep when false; the value
		// is added and cut to int in the same way as diet.
		if (isMorning) {
			int time = dayIndicator.getMorning_sleep();
			dayIndicator.setMorning_sleep((int) (time + value));
		} else {
			int time = dayIndicator.getNight_sleep();
			dayIndicator.setNight_sleep((int) (time + value));
		}

		dayIndicator.setState(1);
		dayInDao.insertOrReplace(dayIndicator);
	}
}
