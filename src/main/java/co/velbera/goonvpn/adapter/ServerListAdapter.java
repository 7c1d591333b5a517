/*
 * Adapter that shows the server entries held by the ServerListManager singleton, reading the list
 * afresh on each call. Each row is a ServerListItem, created or reused, whose title and icon are
 * set from the entry at that position.
 */
package co.velbera.goonvpn.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.velbera.goonvpn.dao.ServerListItemDao;
import co.velbera.goonvpn.manager.ServerListManager;
import co.velbera.goonvpn.view.ServerListItem;

public class ServerListAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        // A null list counts as zero rows, so no row is requested before the list is set.
        return ServerListManager.getInstance().getServerListItemDaoList() == null ? 0 : ServerListManager.getInstance().getServerListItemDaoList().size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ServerListItem serverListItem;

        // Recycled rows can be cast back to ServerListItem because this adapter creates no other
        // view type.
        if (view != null)
            serverListItem = (ServerListItem) view;
        else
            serverListItem = new ServerListItem(viewGroup.getContext());

        ServerListItemDao serverListItemDao = ServerListManager.getInstance().getServerListItemDaoList().get(i);
        serverListItem.setTvTitle(serverListItemDao.getTitle());
        serverListItem.setIcon(serverListItemDao.getImageTitle());

        return serverListItem;
    }
}
