/*
 * Loads the Spring Security user for a login name through UserService. The name is URL-decoded
 * first, and when GlobalCache.options holds a login state other than 1, every name except the two
 * listed is refused.
 */
package cn.com.tallelix.service;

import base.GlobalCache;

import cn.com.tallelix.po.Options;
import cn.com.tallelix.po.User;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.dao.DataAccessException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Repository;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Repository
@Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
public class UserDetailService implements UserDetailsService {
	@Resource
	private UserService userService;
	@Override
	public UserDetails loadUserByUsername(String userName)
			throws UsernameNotFoundException, DataAccessException {
		User u = null;
		try{
		Map<String, String> map = new HashMap<String, String>();
		// Only the keys matter: the map serves as the set of names allowed through the login-state
		// check.
		map.put("admin", null);
		map.put("system", null);
		// URLDecoder turns %XX sequences and + into characters, so "a+b" becomes "a b".
		userName=URLDecoder.decode(userName,"UTF-8");
			Options opt=GlobalCache.options;
			// only "admin" and "system" may log in while the login state is not 1
			if (opt != null && opt.getLoginStat() != null
					&& opt.getLoginStat().intValue() != 1 && !map.containsKey(userName)) {
				return null;
			}
			u=userService.getUserByName(userName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return u;
	}

}
