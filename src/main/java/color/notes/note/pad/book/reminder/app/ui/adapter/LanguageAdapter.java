/*
 * Lists language names as inflated text rows, forwards a click with the row's position and string,
 * and draws a divider under every row except the last.
 */
package color.notes.note.pad.book.reminder.app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.BaseViewHolder;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.OnItemClickListener;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<BaseViewHolder> {
	private List<String> languages;
	private Context context;
	private int iconSize;

	private OnItemClickListener<String> itemClickListener;

	public LanguageAdapter(List<String> languages, Context context) {
		this.languages = languages;
		this.context = context;
		iconSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_default_icon);
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_item_language, parent, false);
		return BaseViewHolder.createViewHolder(context, view);
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		String language = languages.get(position);

		TextView tvItemLang = holder.getView(R.id.tv_item_lang);
		View viewItemLang = holder.getView(R.id.line_item_lang);
		tvItemLang.setText(language);

		// Passes the position and string captured at bind time.
		holder.getConvertView().setOnClickListener(view -> {
			if (itemClickListener != null) {
				itemClickListener.onItemClick(position, view, language);
			}
		});

		// With three languages, rows 0 and 1 show the divider and row 2 (count - 1) hides it with
		// GONE.
		if (position < getItemCount() - 1){
			viewItemLang.setVisibility(View.VISIBLE);
		}else {
			viewItemLang.setVisibility(View.GONE);
		}

	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows.
		return languages == null ? 0 : languages.size();
	}

	public void setOnItemClickListener(OnItemClickListener<String> listener) {
		itemClickListener = listener;
	}
}
