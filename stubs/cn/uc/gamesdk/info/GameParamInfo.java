// Stand-in for the UC game SDK's GameParamInfo: the game's ids given to init (fields public for tests).
package cn.uc.gamesdk.info;

public class GameParamInfo {
	public int cpId, gameId, serverId;

	public void setCpId(int id) { cpId = id; }
	public void setGameId(int id) { gameId = id; }
	public void setServerId(int id) { serverId = id; }
	public int getServerId() { return serverId; }
}
