/*
 * Keeps a stack of embedded child activities inside one ActivityGroup: the string ids in stack and
 * the intents list stay index-aligned, each id naming a LocalActivityManager entry. show starts
 * the activity for an id and swaps its decor view into getMainView(), so only the top page is
 * visible. Children launched without a result request are pushed here, a finishing child is
 * removed from wherever it sits, and tab-level result and back events are forwarded to the current
 * child.
 */
package cn.com.symedor.activity.main;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Stack;

import cn.com.symedor.inter.OnTabActivityBackListener;
import cn.com.symedor.inter.OnTabActivityResultListener;

/**
 * 标签页内的页面栈：每个页面以子 Activity 的形式在本组中启动，其窗口显示在 getMainView() 中。
 */
public abstract class ActivityStack extends ActivityGroup implements OnTabActivityResultListener, OnTabActivityBackListener {

	private Stack<String> stack = new Stack<String>();
	private ArrayList<Intent> intents = new ArrayList<Intent>();
	/**
	 * Counter appended to every id so launching the same class twice gives distinct manager
	 * entries, e.g. "x.FooActivity0" then "x.FooActivity1".
	 */
	private int count = 0;

	protected abstract LinearLayout getMainView();

	public Stack<String> getStack() {
		return stack;
	}

	/**
	 * 启动页面并压入栈顶
	 */
	public void addView(Intent intent) {
		String id = intent.getComponent() != null ? intent.getComponent().getClassName() + (count++) : String.valueOf(count++);
		stack.push(id);
		intents.add(intent);
		show(id, intent);
	}

	/**
	 * 移除栈顶页面，显示前一个
	 */
	public void pop() {
		// The root page is never popped here; when the root itself finishes, finishFromChild hands
		// it to the superclass instead.
		if (stack.size() <= 1) {
			return;
		}
		destroy(stack.pop());
		intents.remove(intents.size() - 1);
		// The new top is shown using the intent stored at the same index as its id.
		show(stack.peek(), intents.get(intents.size() - 1));
	}

	/**
	 * 只保留根页面
	 */
	public void clearStack() {
		while (stack.size() > 1) {
			destroy(stack.pop());
			intents.remove(intents.size() - 1);
		}
		if (!stack.isEmpty()) {
			// After the loop only the root is left, so its intent is the one at index 0.
			show(stack.peek(), intents.get(0));
		}
	}

	/**
	 * 清空全部页面
	 */
	public void clearAll() {
		while (!stack.isEmpty()) {
			destroy(stack.pop());
		}
		// Leaves stack and intents empty, so pop and clearStack do nothing until addView pushes a
		// new root.
		intents.clear();
		getMainView().removeAllViews();
	}

	/**
	 * 子页面打开的页面留在本组中（压栈，在主线程）；要结果的打开照常交给系统
	 */
	@Override
	public void startActivityFromChild(Activity child, final Intent intent, int requestCode, Bundle options) {
		// A negative requestCode means the child asked for no result, so the page stays inside
		// this group; addView is posted to the UI thread because it replaces views.
		if (requestCode < 0) {
			runOnUiThread(new Runnable() {
				public void run() {
					addView(intent);
				}
			});
		} else {
			super.startActivityFromChild(child, intent, requestCode, options);
		}
	}

	/**
	 * 子页面关闭时把它移出本组（在主线程；在栈顶时显示前一个页面）；根页面关闭时本组照常关闭
	 */
	@Override
	public void finishFromChild(final Activity child) {
		// Re-posts itself to the main thread so the stack and views are only changed there.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {
				public void run() {
					finishFromChild(child);
				}
			});
			return;
		}
		int i = stack.size() - 1;
		// Searches from the top down and stops at index 0 without comparing it, so the root and a
		// child matched nowhere both end at i == 0 and go to the superclass.
		while (i > 0 && getLocalActivityManager().getActivity(stack.get(i)) != child) {
			i--;
		}
		if (i == 0) {
			super.finishFromChild(child);
		} else if (i == stack.size() - 1) {
			pop();
		} else {
			// A page below the top is dropped without re-showing because the visible top does not
			// change; its id and intent are removed at the same index to keep both lists aligned.
			destroy(stack.remove(i));
			intents.remove(i);
		}
	}

	private void show(String id, Intent intent) {
		Window window = getLocalActivityManager().startActivity(id, intent);
		View view = window.getDecorView();
		LinearLayout main = getMainView();
		main.removeAllViews();
		main.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void destroy(String id) {
		getLocalActivityManager().destroyActivity(id, true);
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		Activity current = getLocalActivityManager().getCurrentActivity();
		if (current instanceof OnTabActivityResultListener) {
			((OnTabActivityResultListener) current).onTabActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onTabActivityBack() {
		Activity current = getLocalActivityManager().getCurrentActivity();
		if (current instanceof OnTabActivityBackListener) {
			((OnTabActivityBackListener) current).onTabActivityBack();
		}
	}
}
