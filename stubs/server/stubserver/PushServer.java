// Stands in for the store chain's XMPP push server: an embedded Apache Vysper server whose accounts
// are the registered visitors (v_<vid> / <vid>) and which pushes ExtMsg notices to them as chat messages.
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.StanzaWriteInfo;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.MessageStanza;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;

public class PushServer {
	public static final String DOMAIN = "127.0.0.1";
	public static final String PREFIX = "v_";

	private final int port;
	private XMPPServer server;
	private AccountManagement accounts;
	private final AtomicInteger msgSeq = new AtomicInteger(9000);

	public PushServer(int port) {
		this.port = port;
	}

	public void start() throws Exception {
		MemoryStorageProviderRegistry registry = new MemoryStorageProviderRegistry();
		// Messages to a visitor who is offline wait here until the visitor's next available presence.
		registry.add(new MemoryOfflineStorageProvider());
		accounts = (AccountManagement) registry.retrieve(AccountManagement.class);
		server = new XMPPServer(DOMAIN);
		server.addEndpoint(new LoopbackEndpoint(port));
		server.setStorageProviderRegistry(registry);
		// Vysper always offers STARTTLS and Smack 3.2.1 takes it when offered, so a certificate is needed.
		File keyStore = keyStore();
		server.setTLSCertificateInfo(new FileInputStream(keyStore), "stubpass");
		server.start();
		server.getServerRuntimeContext().getServerFeatures().setStartTLSRequired(false);
		((DefaultServerRuntimeContext) server.getServerRuntimeContext()).setTlsContextFactory(() -> jdkTls(keyStore));
	}

	public void stop() {
		if (server != null) server.stop();
		server = null;
	}

	/** Vysper's TCP endpoint, listening on 127.0.0.1 only. */
	static class LoopbackEndpoint implements Endpoint {
		private final int port;
		private ServerRuntimeContext context;
		private NioSocketAcceptor acceptor;

		LoopbackEndpoint(int port) {
			this.port = port;
		}

		public void setServerRuntimeContext(ServerRuntimeContext context) {
			this.context = context;
		}

		public void start() throws java.io.IOException {
			acceptor = new NioSocketAcceptor();
			acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			acceptor.getFilterChain().addLast("streamOpenerOnly", new StreamOpenerOnly());
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter();
			handler.setServerRuntimeContext(context);
			acceptor.setHandler(handler);
			acceptor.setReuseAddress(true);
			acceptor.bind(new InetSocketAddress(DOMAIN, port));
		}

		public void stop() {
			acceptor.unbind();
			acceptor.dispose();
		}
	}

	/**
	 * Vysper decides per write whether a stanza opens a stream (prolog, no end tag) from a flag that
	 * threads race on, so now and then a reply right after a stream restart goes out as an unclosed
	 * "opener" and Smack's parser stops. Only the stream element itself is written as an opener here.
	 */
	static class StreamOpenerOnly extends IoFilterAdapter {
		@Override
		public void filterWrite(NextFilter next, IoSession session, WriteRequest request) throws Exception {
			Object m = request.getMessage();
			if (m instanceof StanzaWriteInfo) {
				StanzaWriteInfo info = (StanzaWriteInfo) m;
				boolean opener = "stream".equals(info.getStanza().getName());
				if (info.isWriteProlog() != opener)
					request = new DefaultWriteRequest(new StanzaWriteInfo(info.getStanza(), opener), request.getFuture(), request.getDestination());
			}
			next.filterWrite(session, request);
		}
	}

	/**
	 * The server side of TLS from the JDK's own provider. Under Robolectric Conscrypt is the first
	 * provider: a Conscrypt server engine stalls Mina's TLS filter right after <proceed/>, and the JDK's
	 * TLS cannot set up its EC groups through Conscrypt, so Conscrypt steps aside while it does. TLS 1.2
	 * only: with 1.3 a client may send its next stream header with its Finished message, and Mina's TLS
	 * filter holds that data back until more arrives.
	 */
	private static SSLContext jdkTls(File keyStore) throws GeneralSecurityException, IOException {
		Provider first = Security.getProviders()[0];
		boolean conscrypt = first.getName().equals("Conscrypt");
		if (conscrypt) Security.removeProvider(first.getName());
		try {
			KeyStore ks = KeyStore.getInstance("JKS");
			try (FileInputStream in = new FileInputStream(keyStore)) {
				ks.load(in, "stubpass".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(ks, "stubpass".toCharArray());
			System.setProperty("jdk.tls.server.protocols", "TLSv1.2");
			SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
			tls.init(kmf.getKeyManagers(), null, null);
			tls.createSSLEngine();
			return tls;
		} finally {
			if (conscrypt) Security.insertProviderAt(first, 1);
		}
	}

	/** A self-signed key for CN=127.0.0.1, made once per JVM with the JDK's keytool. */
	private static File keyStore() throws Exception {
		File ks = new File(System.getProperty("java.io.tmpdir"), "stubserver-xmpp-" + ProcessHandle.current().pid() + ".jks");
		if (!ks.exists()) {
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "xmpp", "-keyalg", "RSA", "-keysize", "2048",
					"-dname", "CN=" + DOMAIN, "-validity", "3650", "-storetype", "JKS", "-keystore", ks.getPath(),
					"-storepass", "stubpass", "-keypass", "stubpass").redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
			ks.deleteOnExit();
		}
		return ks;
	}

	/** Creates the visitor's account v_<vid> with password <vid>, once. */
	public void addVisitor(String vid) {
		try {
			Entity jid = EntityImpl.parse(PREFIX + vid + "@" + DOMAIN);
			if (!accounts.verifyAccountExists(jid)) accounts.addUser(jid, vid);
		} catch (Exception e) {
			throw new IllegalStateException("cannot add XMPP account for " + vid, e);
		}
	}

	public boolean isOnline(String vid) {
		Entity jid = EntityImpl.parseUnchecked(PREFIX + vid + "@" + DOMAIN);
		ResourceRegistry resources = server.getServerRuntimeContext().getResourceRegistry();
		// A visitor who never bound a resource has no list at all there.
		return !resources.getBoundResources(jid, false).isEmpty() && !resources.getAvailableResources(jid).isEmpty();
	}

	/** Sends one ExtMsg notice as a chat message to the visitor and returns its MsgID. */
	public String send(String vid, String title, String body, String type, String url) {
		String msgId = String.valueOf(msgSeq.incrementAndGet());
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String ext = "<ExtMsg><From>" + Backend.esc("鑫禾") + "</From><Title>" + Backend.esc(title) + "</Title><MsgType>" + Backend.esc(type)
				+ "</MsgType><Body>" + Backend.esc(body) + "</Body><Url>" + Backend.esc(url) + "</Url><Time>" + time
				+ "</Time><MsgID>" + msgId + "</MsgID></ExtMsg>";
		Entity to = EntityImpl.parseUnchecked(PREFIX + vid + "@" + DOMAIN);
		// "to" keeps the vid's case (the app looks for its vid in it); a MessageStanza is what offline storage keeps.
		Stanza msg = new MessageStanza(new StanzaBuilder("message", "jabber:client").addAttribute("from", DOMAIN)
				.addAttribute("to", PREFIX + vid + "@" + DOMAIN).addAttribute("type", "chat")
				.startInnerElement("body", "jabber:client").addText(ext).endInnerElement().build());
		try {
			server.getServerRuntimeContext().getStanzaRelay().relay(to, msg, new IgnoreFailureStrategy());
		} catch (Exception e) {
			throw new IllegalStateException("push to " + vid + " failed", e);
		}
		return msgId;
	}
}
