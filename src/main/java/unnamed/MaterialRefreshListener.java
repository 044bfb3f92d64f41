package unnamed;

import com.sd.quantum.email.pullrefresh.MaterialRefreshLayout;

/**
 * The pull-to-refresh of a list: onRefresh when the user pulls, onRefreshComplete when the layout is done.
 */
public abstract class MaterialRefreshListener {

    public abstract void onRefresh(MaterialRefreshLayout layout);

    public void onRefreshComplete() {
    }
}
