/*
 * Keeps the server item list and one chosen item in a single shared instance, so that values set
 * by one caller are read back by any other caller through getInstance.
 */
package co.velbera.goonvpn.manager;

import android.content.Context;

import co.velbera.goonvpn.dao.ServerListItemDao;

import java.util.List;

public class ServerListManager {
    private static ServerListManager instance = null;
    private Context mContext;
    private List<ServerListItemDao> serverListItemDaoList;
    private ServerListItemDao serverListItemDao;

    private ServerListManager() {
        this.mContext = Contextor.getInstance().getContext();
    }

    /**
     * Builds the instance lazily on the first call and returns the same object afterwards, reading
     * the context from Contextor once.
     */
    public static ServerListManager getInstance() {
        if (instance == null) {
            instance = new ServerListManager();
        }
        return instance;
    }

    /**
     * Null until a list has been stored; the reference is kept without copying.
     */
    public List<ServerListItemDao> getServerListItemDaoList() {
        return serverListItemDaoList;
    }

    public void setServerListItemDaoList(List<ServerListItemDao> serverListItemDaoList) {
        this.serverListItemDaoList = serverListItemDaoList;
    }

    public ServerListItemDao getServerListItemDao() {
        return serverListItemDao;
    }

    public void setServerListItemDao(ServerListItemDao serverListItemDao) {
        this.serverListItemDao = serverListItemDao;
    }
}
