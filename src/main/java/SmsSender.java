/*
 * Sends a text message to a number over a WMA message connection and reports a status byte. It
 * returns 0 once every send completes, 1 on SecurityException, 2 on any IO failure and -1 on any
 * other exception.
 */
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 发送短信
 */
public final class SmsSender {
	/**
	 * 0：发送成功
	 */
	public byte statusOk = 0;
	
	/**
	 * 1：无权限
	 */
	private byte statusDenied = 1;
	
	/**
	 * 2：IO错误
	 */
	private byte statusIoError = 2;
	
	/**
	 * -1：其他异常
	 */
	private byte statusFailed = -1;
	
	public SmsSender() {
		 
	}

	/**
	 * 发送短信
	 * @param target 目标电话号码
	 * @param data 短信内容
	 * @param count 发送数量
	 * @return 返回发送结果标志
	 */
	public final byte sendMessage(String target, String data, int count) {
		MessageConnection conn = null;
		TextMessage textMessage = null;
		
		try {
			target = new StringBuffer("sms://").append(target).toString();
			conn = (MessageConnection) Connector.open(target);
			// Sends count identical messages; if one fails, its status is returned, and earlier
			// messages have already gone out.
			for (byte i= 0; i < count; ++i) {	
				textMessage = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
				textMessage.setAddress(target);
				textMessage.setPayloadText(data);
				conn.send(textMessage);
			}
		} catch (SecurityException e) {
			return statusDenied;
		} catch (InterruptedIOException e) {
			return statusIoError;
		} catch (IOException e) {
			return statusIoError;
		} catch (Exception e) {
			return statusFailed;
		} finally {
			// Close runs on every path; a close failure is only printed and leaves the result
			// unchanged.
			try {
				if (conn != null)
					conn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return 0;
	}
}
