/*
 * Keeps the server collection list and one chosen collection entry in a single shared instance, so
 * that a value stored through a setter is what any other caller later reads back through
 * getInstance.
 */
package co.velbera.goonvpn.manager;

import android.content.Context;

import co.velbera.goonvpn.dao.ServerListCollectionDao;

import java.util.List;

public class ServerCollectionManager {
    private static ServerCollectionManager instance = null;
    private Context mContext;
    private List<ServerListCollectionDao> serverListCollectionDaoList;
    private ServerListCollectionDao serverListCollectionDao;

    private ServerCollectionManager() {
        this.mContext = Contextor.getInstance().getContext();
    }

    /**
     * Creates the instance on the first call and hands back that same object on every later call;
     * the context is read from Contextor only at that first creation.
     */
    public static ServerCollectionManager getInstance() {
        if (instance == null) {
            instance = new ServerCollectionManager();
        }
        return instance;
    }

    /**
     * Returns null until a list has been stored; the setter keeps the given reference as is.
     */
    public List<ServerListCollectionDao> getServerListCollectionDaoList() {
        return serverListCollectionDaoList;
    }

    public void setServerListCollectionDaoList(List<ServerListCollectionDao> serverListCollectionDaoList) {
        this.serverListCollectionDaoList = serverListCollectionDaoList;
    }

    public ServerListCollectionDao getServerListCollectionDao() {
        return serverListCollectionDao;
    }

    public void setServerListCollectionDao(ServerListCollectionDao serverListCollectionDao) {
        this.serverListCollectionDao = serverListCollectionDao;
    }
}
