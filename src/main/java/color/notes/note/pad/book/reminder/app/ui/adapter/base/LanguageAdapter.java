/*
 * Backs a list of language names, marking the row at selectIndex with a check icon. Row views are
 * reused through a holder stored in each view's tag.
 */
package color.notes.note.pad.book.reminder.app.ui.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.R;

public class LanguageAdapter extends BaseAdapter {
    private String[] items;
    private Context context;
    private int selectIndex;

    public LanguageAdapter(Context context, String[] items, int selectIndex) {
        this.items = items;
        this.context = context;
        this.selectIndex=selectIndex;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageHolder holder;
        // A new view is inflated only when there is no recycled one. A recycled view brings its
        // holder back through the tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.language_item_layout,null);
            holder = new LanguageHolder();
            holder.textView = convertView.findViewById(R.id.txt_lang);
            holder.checkIcon = convertView.findViewById(R.id.img_selected_lang);
            convertView.setTag(holder);
        }
        else {
            holder = (LanguageHolder) convertView.getTag();
        }
        // Visibility is set on every bind, since a recycled view may still show the check from
        // another row.
        holder.checkIcon.setImageResource(R.drawable.ic_check_blue);
        if (selectIndex==position){
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        holder.textView.setText(items[position]);
        return convertView;
    }

    /**
     * Only stores the index. The list redraws the check mark only when the caller notifies the
     * adapter.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    class LanguageHolder{
        TextView textView;
        ImageView checkIcon;
    }
}
