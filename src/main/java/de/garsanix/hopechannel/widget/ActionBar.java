/*
 * A LinearLayout that inflates its title and action container from a layout and then gets one
 * button per addAction call. Each button draws the action's drawable, is labelled with the
 * drawable's resource name and calls the action on click. IntentAction is the ready-made action
 * that starts a fixed intent.
 */
package de.garsanix.hopechannel.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garsanix.hopechannelfree.R;

/**
 * The bar at the top of the screens: a title and one button per action.
 */
public class ActionBar extends LinearLayout {

	private TextView mTitle;
	private LinearLayout mActions;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as the root attaches the layout's views to the bar itself, so the
		// lookups below find them.
		LayoutInflater.from(context).inflate(R.layout.actionbar, this);
		mTitle = (TextView) findViewById(R.id.actionbar_title);
		mActions = (LinearLayout) findViewById(R.id.actionbar_actions);
	}

	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void addAction(final Action action) {
		// Inflated with attachToRoot false, so the button gets layout params from the actions
		// container without being added twice. addView then appends it, so buttons appear in call
		// order.
		Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.actionbar_item, mActions, false);
		button.setBackgroundResource(action.getDrawable());
		// The button names its action, e.g. "share" for ic_action_share.
		button.setText(getResources().getResourceEntryName(action.getDrawable()).replace("ic_action_", ""));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				action.performAction(view);
			}
		});
		mActions.addView(button);
	}

	public interface Action {
		int getDrawable();

		void performAction(View view);
	}

	public static abstract class AbstractAction implements Action {
		private final int mDrawable;

		public AbstractAction(int drawable) {
			mDrawable = drawable;
		}

		@Override
		public int getDrawable() {
			return mDrawable;
		}
	}

	public static class IntentAction extends AbstractAction {
		private final Context mContext;
		private final Intent mIntent;

		public IntentAction(Context context, Intent intent, int drawable) {
			super(drawable);
			mContext = context;
			mIntent = intent;
		}

		@Override
		public void performAction(View view) {
			// Starts the intent from the context given at construction and ignores the clicked
			// view.
			mContext.startActivity(mIntent);
		}
	}
}
