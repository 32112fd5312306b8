/*
 * Gives a presenter a view held only through a weak reference, so the presenter never keeps its
 * view from being garbage collected; callers check hasViewAttached before calling getView.
 */
package de.priritro.android.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

abstract class Presenter<T> {

	private WeakReference<T> mWeakView = new WeakReference<T>(null);

	public final void attachView(@Nullable T view) {
		mWeakView = new WeakReference<T>(view);
	}

	public final boolean hasViewAttached() {
		return mWeakView.get() != null;
	}

	/**
	 * @throws NullPointerException If no view is attached
	 */
	@NonNull
	public final T getView() {
		T view = mWeakView.get();

		// Null here means either that no view was attached or that the attached view was already
		// collected.
		if (view == null) {
			String msg = "No view attached. Check with hasViewAttached() first.";
			throw new NullPointerException(msg);
		}

		return view;
	}

}
