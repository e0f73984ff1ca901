package com.weldatra.paysdk.gamerole;

import com.weldatra.paysdk.http.process.GameRoleProcess;

/**
 * 上传角色信息
 * 
 */
public class GameInfo {
	private static GameInfo instance;
	private static GameRoleProcess gameRoleProcess;

	/**
	 * 获取实例
	 * 
	 * @return GameInfo
	 */
	public static GameInfo getInstance() {

		// The instance and its GameRoleProcess are created together, and only on the first call.
		if (instance == null) {
			instance = new GameInfo();
			gameRoleProcess = new GameRoleProcess();
		}

		return instance;
	}

	/**
	 * 提交上报角色数据
	 * @param type -- 上报类型
	 * @param uid -- 用户uid
	 * @param serverName -- 服务器名称
	 * @param playerName -- 角色昵称
	 * @param playerLevel -- 角色等级
	 * @param ctime -- 创建时间
	 */
	public void post(String type, String uid, String serverName,
			String playerName, String playerLevel,String ctime) {
		// Each call sets all six values on the one shared GameRoleProcess before posting,
		// replacing the values from the previous call.
		if (gameRoleProcess != null) {
			gameRoleProcess.setType(type);
			gameRoleProcess.setUid(uid);
			gameRoleProcess.setServer_name(serverName);
			gameRoleProcess.setPlayer_name(playerName);
			gameRoleProcess.setPlayer_level(playerLevel);
			gameRoleProcess.setCtime(ctime);
			gameRoleProcess.post();
		} else {
			gameRoleProcess = new GameRoleProcess();
		}

	}
}
