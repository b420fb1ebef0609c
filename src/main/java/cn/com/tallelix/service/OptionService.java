/*
 * Saves the options record and keeps the resource folders on disk in line with its default
 * resource path. saveOption merges the options and then creates the root folder plus GroupRes,
 * PubRes and UserRes beneath it when absent. updateResPath rebuilds the path of each cached
 * resource under that root by resource type and persists each change through
 * ResourceManagementService.
 */
package cn.com.tallelix.service;

import base.GlobalCache;

import cn.com.tallelix.po.Options;
import cn.com.tallelix.po.ResourceManagement;

import java.io.File;

import javax.annotation.Resource;

import org.hibernate.SessionFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OptionService {
	@Resource
	private SessionFactory sessionFactory;
	@Resource
	private CacheService cacheService;
	@Resource
	private ResourceManagementService resourceManagementService;
	@Resource
	private JdbcTemplate jt_cloud;
	/**
	 * 保存一个选项对象
	 * @param opt
	 * @throws Exception
	 */
	public void saveOption(Options opt) throws Exception {
		// The record is merged before the folders are made; a null default path makes new File
		// throw.
		this.sessionFactory.getCurrentSession().merge(opt);
		
		//检测默认文件上传路径是否存在
		String path = opt.getDefaultResPath();
		File f = new File(path);
		if(!f.exists()){
			f.mkdirs();
		}
		
		//创建组资源父目录
		f = new File(path+"/GroupRes");
		if(!f.exists()){
			f.mkdirs();
		}
		
		//创建公有资源父目录
		f = new File(path+"/PubRes");
		if(!f.exists()){
			f.mkdirs();
		}
		
		f = new File(path+"/UserRes");
		if(!f.exists()){
			f.mkdirs();
		}
	}
	/**
	 * 更新资源管理的所有资源路径
	 * @param opt
	 * @throws Exception
	 */
	public void updateResPath(Options opt) throws Exception{
		String path = opt.getDefaultResPath();
		File f = new File(path);
		if(!f.exists()){
			f.mkdirs();
		}
		// Changes the shared cached objects in place: type 1 goes under GroupRes, 2 under UserRes,
		// 0 under PubRes, e.g. root /data with type-1 "teamA" gives /data/GroupRes/teamA; other
		// types are left unchanged.
		for (ResourceManagement resourceManagement : GlobalCache.resourceMap.values()) {
			if(resourceManagement.getResType() == 1){
				String groupPath = path+"/GroupRes"+"/"+resourceManagement.getResName();
				resourceManagement.setResPath(groupPath);
				resourceManagementService.mergeResourceManagement(resourceManagement);
			}
			if(resourceManagement.getResType() == 2){
				String userPath = path+"/UserRes"+"/"+resourceManagement.getResName();
				resourceManagement.setResPath(userPath);
				resourceManagementService.mergeResourceManagement(resourceManagement);
			}
			if(resourceManagement.getResType() == 0){
				String pubPath = path+"/PubRes"+"/"+resourceManagement.getResName();
				resourceManagement.setResPath(pubPath);
				resourceManagementService.mergeResourceManagement(resourceManagement);
			}
		}
	}
	
}
