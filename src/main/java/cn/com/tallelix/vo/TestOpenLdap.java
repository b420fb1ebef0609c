/*
 * Authenticates a user against an LDAP directory over JNDI. It binds as a fixed account, searches
 * the subtree for an entry whose uid matches, then rebinds the same context as that entry's DN
 * with the given password and reports whether the bind succeeded. The context lives in a field
 * shared by all methods: getUserDN opens a fresh connection on each call, and authenricate reuses
 * it. Progress and errors go to standard output.
 */
package cn.com.tallelix.vo;

import base.util.PropertiesTools;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class TestOpenLdap {

  /**
   * Read from the configuration properties each time an instance is built.
   */
  private final String URL = PropertiesTools.getConfigProperties("testLdapUrl");// 要访问的 LDAP
  
  private final String BASEDN = "dc=server,dc=world";
  
  private final String FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
  
  private LdapContext ctx = null;
  
  /**
   * Null means no request controls are sent on connect or reconnect.
   */
  private final Control[] connCtls = null;

  //建立连接
  private void LDAP_connect() {
    // Failures only print, so ctx keeps its previous value, which is null if no connection ever
    // succeeded.
    Hashtable<String,String> env = new Hashtable<String,String>();
    env.put(Context.INITIAL_CONTEXT_FACTORY,FACTORY);
    env.put(Context.PROVIDER_URL,URL);
    env.put(Context.SECURITY_AUTHENTICATION,"simple");
    String root = "uid=demo,ou=People,dc=server,dc=world";// 指定 root 用户
    env.put(Context.SECURITY_PRINCIPAL,root);
    env.put(Context.SECURITY_CREDENTIALS,"<password>");
    try {
      ctx = new InitialLdapContext(env, connCtls);
      System.out.println("");
    } catch (javax.naming.AuthenticationException e) {
      System.out.println("");
      e.printStackTrace();
    } catch (Exception e) {
      System.out.println("");
      e.printStackTrace();
    }
  }

  //搜索用户条目并打印其属性
  private String getUserDN(String uid) {
    String userDN = "";
    LDAP_connect();
    try {
      SearchControls constraints = new SearchControls();
      String returnedAtts[] = {"userPrincipalName"};
      constraints.setReturningAttributes(returnedAtts);
      // JNDI escapes the uid value when it substitutes it for {0}.
      String searchFilter = "(uid={0})";
      constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
      // DN attribute names are case-insensitive, so this base names the same entry as BASEDN.
      NamingEnumeration<SearchResult> en = ctx.search("DC=server,DC=world", searchFilter, new Object[] {uid}, constraints);

      // A missing user is only printed; the loop below then skips and the empty DN is returned.
      if (en == null||!en.hasMoreElements()) {
        System.out.println("未找到该用户");
      }
      // maybe more than one element
      while (en.hasMoreElements()) {
        SearchResult sr = en.next();

        System.out.println("<<<::["+sr.getNameInNamespace()+"]::>>>>");
        // With several matches all are printed, but only the first DN is kept.
        if (userDN.isEmpty()) {
          userDN = sr.getNameInNamespace();
        }

        Attributes Attrs = sr.getAttributes();
        if (Attrs != null) {
          try {
            for (NamingEnumeration ne = Attrs.getAll(); ne.hasMore(); ) {
              Attribute Attr = (Attribute) ne.next();
              // Prints every value of every returned attribute; the body is empty because printing
              // happens in the update clause.
              for (NamingEnumeration e = Attr.getAll(); e.hasMore(); System.out.println(e.next().toString()))
                ;
            }

          }
          catch (NamingException e)
          {
            e.printStackTrace();
          }
        }
      }

      System.out.println("Search complete.");

    } catch (Exception e) {
      System.out.println("查找用户时产生异常。");
      e.printStackTrace();
    }
    return userDN;
  }

  //根据 DN 以及用户输入的密码,对 LDAP 进行验证
  public boolean authenricate(String UID,String password){
    boolean valid = false;
    String userDN = getUserDN(UID);
    // An empty DN means no match or a failed search; an empty password is refused before binding
    // because LDAP treats a simple bind with a DN and empty password as an unauthenticated bind,
    // which can succeed.
    if (userDN == null || userDN.isEmpty() || password == null || password.isEmpty()) {
      return false;
    }
    try {
      // Replaces the fixed account's credentials in the shared context, so afterwards ctx is bound
      // as this user or left unbound.
      ctx.addToEnvironment(Context.SECURITY_PRINCIPAL, userDN);
      ctx.addToEnvironment(Context.SECURITY_CREDENTIALS, password);
      // reconnect performs the bind with the new credentials; a wrong password arrives as
      // AuthenticationException.
      ctx.reconnect(connCtls);
      System.out.println(userDN+ "");
      valid = true;
    } catch (AuthenticationException e) {
      System.out.println(userDN + "");
      System.out.println(e.toString());
      valid = false;
    } catch (javax.naming.NamingException e) {
      System.out.println(userDN + "");
      valid = false;
    }
    return valid;
  }

  public static void main(String[] args) {
    TestOpenLdap ldap = new TestOpenLdap();
    // This connection is replaced right away, because authenricate calls getUserDN, which connects
    // again.
    ldap.LDAP_connect();
    if(ldap.authenricate("","<password>")){
      System.out.println("该用户认证成功");
    }
  }
}
