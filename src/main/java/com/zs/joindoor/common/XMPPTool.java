/*
 * Wraps one lazily opened XMPP connection per instance. getConnection opens it on first use, and
 * closeConnection disconnects it and clears the field so the next getConnection opens a new one.
 */
package com.zs.joindoor.common;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * XMPP连接工具类
 */
public class XMPPTool {

	public XMPPConnection con = null;

	public XMPPTool() {
		con = null;
	}

	// 获取连接对象
	public XMPPConnection getConnection(String host, int port) {
		// host and port are used only while con is null; later calls return the existing object
		// whatever arguments they pass.
		if (con == null) {
			openConnection(host, port);
		}
		return con;
	}

	// 断开连接
	public void closeConnection() {
		if (con != null) {
			con.disconnect();
			con = null;
		}
	}

	// 是否已经建立连接
	public boolean IsConnect() {
		if (con != null)
			return con.isConnected();
		else
			return false;
	}

	private void openConnection(String host, int port) {
		ConnectionConfiguration cc = new ConnectionConfiguration(host, port);
		// con is assigned before connect, so after a failed connect it stays non-null, and
		// IsConnect reports false.
		con = new XMPPConnection(cc);
		try {
			con.connect();
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

}
