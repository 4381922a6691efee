/*
 * Holds the fields of a CONNECT. Client fills in clean session (always true), keep-alive, the
 * client id, and the user flag, with the client id also used as the user name. The encoder that
 * Client registers for this class turns it into bytes.
 */
package wlt.iot.wifi.mqtt.messages;

/**
 * 连接消息: protocol name and version, the connect flags, keep-alive and the payload strings.
 */
public class ConnectMessage extends AbstractMessage {

	private String protocolName;
	private byte procotolVersion;
	private boolean cleanSession;
	private boolean willFlag;
	private byte willQos;
	private boolean willRetain;
	private boolean passwordFlag;
	/**
	 * Paired with username; Client sets both and leaves passwordFlag and password unset.
	 */
	private boolean userFlag;
	/**
	 * Seconds. Client sends its KEEP_ALIVE of 60, the same idle period after which it writes a
	 * PINGREQ.
	 */
	private int keepAlive;
	private String clientID;
	private String username;
	private String password;

	public void setProtocolName(String protocolName) {
		this.protocolName = protocolName;
	}

	public void setProcotolVersion(byte procotolVersion) {
		this.procotolVersion = procotolVersion;
	}

	public boolean isCleanSession() {
		return cleanSession;
	}

	public void setCleanSession(boolean cleanSession) {
		this.cleanSession = cleanSession;
	}

	public boolean isWillFlag() {
		return willFlag;
	}

	public void setWillFlag(boolean willFlag) {
		this.willFlag = willFlag;
	}

	public byte getWillQos() {
		return willQos;
	}

	public void setWillQos(byte willQos) {
		this.willQos = willQos;
	}

	public boolean isWillRetain() {
		return willRetain;
	}

	public void setWillRetain(boolean willRetain) {
		this.willRetain = willRetain;
	}

	public boolean isPasswordFlag() {
		return passwordFlag;
	}

	public void setPasswordFlag(boolean passwordFlag) {
		this.passwordFlag = passwordFlag;
	}

	public boolean isUserFlag() {
		return userFlag;
	}

	public void setUserFlag(boolean userFlag) {
		this.userFlag = userFlag;
	}

	public int getKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(int keepAlive) {
		this.keepAlive = keepAlive;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
