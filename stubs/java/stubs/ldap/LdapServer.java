/*
 * Stand-in for the LDAP directory (an OpenLDAP-style server) that the extended settings bind to and
 * import users from, a host this machine lacks: UnboundID's in-memory directory server with the
 * suffix dc=server,dc=world (the base DN LdapUserService derives from the domain "server.world"),
 * loaded from an LDIF file and listening on 127.0.0.1:<port> (10389 by default). Simple binds are
 * checked against the entries' userPassword; the directory lives in memory and is lost at stop.
 *
 * Start: java -cp <classes> stubs.ldap.LdapServer [port] [ldif file]
 */
package stubs.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

public class LdapServer {

	public static final int DEFAULT_PORT = 10389;
	public static final String BASE_DN = "dc=server,dc=world";

	/** Starts a directory on 127.0.0.1:port (0 picks a free port) holding the entries of ldifPath. */
	public static InMemoryDirectoryServer start(int port, String ldifPath) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
		config.setListenerConfigs(
				InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), port, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, ldifPath);
		server.startListening();
		return server;
	}

	public static void stop(InMemoryDirectoryServer server) {
		if (server != null) {
			server.shutDown(true);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		String ldif = args.length > 1 ? args[1] : "stubs/ldap-users.ldif";
		InMemoryDirectoryServer server = start(port, ldif);
		System.out.println("LDAP directory " + BASE_DN + " on 127.0.0.1:" + server.getListenPort() + " from " + ldif);
		Thread.currentThread().join();
	}
}
