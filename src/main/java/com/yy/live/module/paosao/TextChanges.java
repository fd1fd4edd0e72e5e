/*
 * Turns a TextView's text into an RxJava stream. Each subscription adds its own TextWatcher, emits
 * the current text first and then every change, and removes the watcher on dispose.
 * SimpleTextWatcher supplies empty callbacks, so only onTextChanged needs overriding.
 */
package com.yy.live.module.paosao;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.MainThreadDisposable;

public class TextChanges {


    public static Observable<CharSequence> textChanges(@NonNull final TextView view) {


        return Observable.create(new ObservableOnSubscribe<CharSequence>() {

            @Override
            public void subscribe(@io.reactivex.annotations.NonNull final ObservableEmitter<CharSequence> emitter) {
                final TextWatcher watcher = new SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The disposed check drops changes that arrive after disposal.
                        if (!emitter.isDisposed()) {
                            emitter.onNext(s);
                        }
                    }
                };

                // The watcher is removed through MainThreadDisposable. It runs onDispose directly
                // on the main thread, or posts it there when disposal happens on another thread,
                // since views may only be touched on the main thread.
                view.addTextChangedListener(watcher);
                //在取消订阅事件中移除文本监听器
                emitter.setDisposable(new MainThreadDisposable() {
                    @Override
                    protected void onDispose() {
                        view.removeTextChangedListener(watcher);
                    }
                });
                // Emitting the current text at subscribe gives each subscriber a starting value
                // before any edit happens.
                emitter.onNext(view.getText());
            }
        });

    }

    public static class SimpleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
