/*
 * Result codes and dialog-mode codes, with helpers that turn a code into a log label. Each label
 * carries a number in parentheses, and any value without a case comes back as "???(n)".
 */
package com.garnotro.DVRoid.datahandler;

public class DVRoidResult {
	public static final int RESULT_OK = 0;			//정상적으로 진행되어 결과를 가져올 경우(set, get등)
	public static final int RESULT_CANCEL = 1;		//진행시 명시적으로 cancel 명령시 호출되는 리턴상태값
	public static final int RESULT_ERROR = 2;		//진행시 예기치 못한 이유로 에러가 발생될 경우
	
	/**
	 * Connection outcomes form a separate range starting at 10, apart from the general results 0
	 * to 2.
	 */
	public static final int RESULT_AUTH_FAIL = 10;
	public static final int RESULT_CLOSE = 11;
	public static final int RESULT_DISCONNECTED = 12;
	public static final int RESULT_ONVIF_NOT_SUPPORT = 13;
	
	/**
	 * Mode codes run consecutively from 0 to 17; MODE_NONE has no case in getModeName, so it is
	 * printed as "???(0)".
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_CONNECT = 1;
	public static final int MODE_SORTING = 2;
	public static final int MODE_AUTHORIZE = 3;
	public static final int MODE_DATA_INPUT = 4;
	public static final int MODE_GET_DATAT = 5;
	public static final int MODE_SET_DATA = 6;
	public static final int MODE_EDIT = 7;
	public static final int MODE_SELECT_PROFILE = 8;
	public static final int MODE_SELECT_USER = 9;
	public static final int MODE_SELECT_SSID = 10;
	public static final int MODE_CONFIRM = 11;
	public static final int MODE_CONFIRM_REBOOT = 12;
	public static final int MODE_CONFIRM_FINISH = 13;
	
	public static final int MODE_GET_WIFI_INFO = 14;
	public static final int MODE_GET_PROFILE_1 = 15;
	public static final int MODE_GET_PROFILE_2 = 16;
	public static final int MODE_GET_IP_ADDRESS = 17;
	
	
	public static String getModeName(int code) {
		String name;
		switch (code) {
			case MODE_CONNECT:
				name = "MODE_CONNECT(1)";
				break;
			case MODE_SORTING:
				name = "MODE_SORTING(2)";
				break;
			case MODE_AUTHORIZE:
				name = "MODE_AUTHORIZE(3)";
				break;
			case MODE_DATA_INPUT:
				name = "MODE_DATA_INPUT(4)";
				break;
			case MODE_GET_DATAT:
				name = "MODE_GET_DATAT(5)";
				break;
			case MODE_SET_DATA:
				name = "MODE_SET_DATA(6)";
				break;
			case MODE_EDIT:
				name = "MODE_EDIT(7)";
				break;
			case MODE_SELECT_PROFILE:
				name = "MODE_SELECT_PROFILE(8)";
				break;
			case MODE_SELECT_USER:
				name = "MODE_SELECT_USER(9)";
				break;
			case MODE_SELECT_SSID:
				name = "MODE_SELECT_SSID(10)";
				break;
			case MODE_CONFIRM:
				name = "MODE_CONFIRM(11)";
				break;
			case MODE_CONFIRM_REBOOT:
				name = "MODE_CONFIRM_REBOOT(12)";
				break;
			case MODE_CONFIRM_FINISH:
				name = "MODE_CONFIRM_FINISH(13)";
				break;
			case MODE_GET_WIFI_INFO:
				name = "MODE_GET_WIFI_INFO(14)";
				break;
			case MODE_GET_PROFILE_1:
				name = "MODE_GET_PROFILE_1(15)";
				break;
			case MODE_GET_PROFILE_2:
				name = "MODE_GET_PROFILE_2(16)";
				break;
			case MODE_GET_IP_ADDRESS:
				name = "MODE_GET_IP_ADDRESS(17)";
				break;
			default:
				// Unknown codes still carry their value, so 42 is logged as "???(42)".
				name = String.format("???(%d)", code);
				break;
		}

		return name;
	}
	
	/**
	 * Covers the general results and codes 10 to 12; RESULT_ONVIF_NOT_SUPPORT has no case and
	 * comes out as "???(13)".
	 */
	public static String getResultName(int result) {
		String name;
		switch (result) {
			case RESULT_OK:
				name = "RESULT_OK(1)";
				break;
			case RESULT_CANCEL:
				name = "RESULT_CANCEL(2)";
				break;
			case RESULT_ERROR:
				name = "RESULT_ERROR(3)";
				break;
			case RESULT_AUTH_FAIL:
				name = "RESULT_AUTH_FAIL(10)";
				break;
			case RESULT_CLOSE:
				name = "RESULT_CLOSE(11)";
				break;
			case RESULT_DISCONNECTED:
				name = "RESULT_DISCONNECTED(12)";
				break;
			default:
				name = String.format("???(%d)", result);
				break;
		}
		return name;
	}
}
