/*
 * Wraps a RecyclerView row view and caches its child views by id, so findViewById runs once per id
 * for each holder. Chainable setters look up a child through that cache and set its text, image,
 * color, visibility, checked state or click listener.
 */
package color.notes.note.pad.book.reminder.app.ui.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

	private Context context;
	private View itemView;
	private SparseArray<View> views;

	public BaseViewHolder(Context cxt, View itemView) {
		super(itemView);
		context=cxt;
		this.itemView=itemView;
		views=new SparseArray<>();
	}

	public static BaseViewHolder createViewHolder(Context cxt, View itemView) {
		return new BaseViewHolder(cxt, itemView);
	}


	public static BaseViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
		View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		return new BaseViewHolder(context, itemView);
	}


	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// A null cache entry triggers a fresh findViewById, so an id missing from the layout is
		// searched again on every call.
		View view = views.get(viewId);
		if(view == null) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	/**
	 * The class argument only fixes the return type for callers. The lookup and cache are the same
	 * as the other overload.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(Class<T> clas, int viewId) {
		View view = views.get(viewId);
		if(view == null) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return itemView;
	}

	/**
	 * set text.if is null or empty, set gone display
	 */
	public BaseViewHolder setText(int id, CharSequence text) {
		// Empty or null text hides the view entirely with GONE, so it takes no space. Text is set
		// only when there is something to show.
		TextView view = getView(id);
		if(TextUtils.isEmpty(text)) {
			setVisibleWithGone(id, false);
		}
		else {
			setVisibleWithGone(id, true);
			view.setText(text);
		}
		return this;
	}

	public BaseViewHolder setImageResource(int viewId, int imageResId) {
		ImageView imageView = getView(viewId);
		imageView.setImageResource(imageResId);
		return this;
	}

	public BaseViewHolder setBackgroundColor(int viewId, int color) {
		View view = getView(viewId);
		view.setBackgroundColor(color);
		return this;
	}

	public BaseViewHolder setVisibleWithGone(int viewId, boolean visible) {
		View view = getView(viewId);
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public BaseViewHolder setVisibleWithInvisible(int viewId, boolean visible) {
		View view = getView(viewId);
		view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		return this;
	}

	/**
	 * The view must implement Checkable, or the cast throws ClassCastException.
	 */
	public BaseViewHolder setChecked(int viewId,boolean isChecked){
		View view=getView(viewId);
		((Checkable)view).setChecked(isChecked);
		return this;
	}

	public BaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener){
		View view=getView(viewId);
		view.setOnClickListener(listener);
		return this;
	}

}
