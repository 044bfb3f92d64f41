/*
 * Shows each UrlConfig as one TextView of its name and login address, and highlights the row whose
 * name equals the one given to setSelected.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 服务地址配置列表，选中项高亮
 */
public class UrlConfigAdapter extends BaseAdapter {

    private final Context context;
    private final List<UrlConfig> configs;
    /**
     * Null until setSelected is called, so at first no row is highlighted.
     */
    private String selected;

    public UrlConfigAdapter(Context context, List<UrlConfig> configs) {
        this.context = context;
        this.configs = configs;
    }

    public void setSelected(String name) {
        selected = name;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return configs.size();
    }

    @Override
    public Object getItem(int position) {
        return configs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        UrlConfig config = configs.get(position);
        // The padding is 24 raw pixels, not dp.
        view.setPadding(24, 24, 24, 24);
        view.setText(config.name + "  " + config.loginUrl);
        // The background is set on every call, so a recycled row loses an old highlight; a null
        // selection matches no name.
        view.setBackgroundColor(config.name.equals(selected) ? Color.LTGRAY : Color.TRANSPARENT);
        return view;
    }
}
