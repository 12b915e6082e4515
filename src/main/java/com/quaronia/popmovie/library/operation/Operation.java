/*
 * Base for one-shot background jobs. start claims the operation under a lock, registers it with
 * its owner on the caller's thread, then queues a runnable. That runnable runs work unless the
 * operation is cancelled, stores anything thrown, and fires the completion sequence. Fields
 * written on the executor thread and read elsewhere are volatile. Subclasses read the key from
 * provideKey through getKey; a key set after start may not be seen by work that has already begun.
 */
package com.quaronia.popmovie.library.operation;

import com.quaronia.popmovie.signal.Signal;
import com.quaronia.popmovie.signal.SignalFactory;
import com.quaronia.popmovie.utils.ModificationKey;

import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * Work run once on an executor. An owner is told of the operation when it starts; when the work
 * ends, work-done is dispatched, then the owner's operationComplete is called, then removed is
 * dispatched.
 */
public abstract class Operation<T> {

    public static class DoubleStartException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Random per instance, so ids differ even for otherwise identical operations.
     */
    private final String _id = UUID.randomUUID().toString();
    private final OperationOwner _owner;
    private final boolean _stateChanging;
    private final SignalFactory.SignalImpl<Operation<T>> _workDoneSignal = new SignalFactory.SignalImpl<Operation<T>>();
    private final SignalFactory.SignalImpl<Operation<T>> _removedSignal = new SignalFactory.SignalImpl<Operation<T>>();
    /**
     * Read and written only inside the synchronized block in start, so it needs no volatile.
     */
    private boolean _started = false;
    /**
     * Volatile so a cancel from another thread is seen by the executor thread at its next check.
     */
    private volatile boolean _cancelled = false;
    /**
     * Stays null when work finished without throwing, or never ran because of a cancel.
     */
    private volatile Throwable _throwable = null;
    private volatile ModificationKey _modificationKey = null;

    protected Operation(OperationOwner owner, boolean stateChanging) {
        _owner = owner;
        _stateChanging = stateChanging;
    }

    /**
     * Runs on the executor; what it throws becomes the operation's throwable.
     */
    protected abstract void work() throws Exception;

    public void start(Executor executor) throws DoubleStartException {
        // The check and the set share one lock, so of two concurrent starts exactly one proceeds
        // and the other gets DoubleStartException.
        synchronized (this) {
            if (_started) {
                throw new DoubleStartException();
            }
            _started = true;
        }
        if (_owner != null) {
            // Registration comes before the work is queued, so the owner always hears of the
            // operation before operationComplete can be called for it.
            _owner.registerOperation(this);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If cancelled before the executor picks it up, work is skipped, but the
                    // signals and operationComplete still follow.
                    if (!_cancelled) {
                        work();
                    }
                } catch (Throwable throwable) {
                    // Catching Throwable, not just Exception, lets the completion steps below run
                    // even after an Error.
                    _throwable = throwable;
                }
                // Work-done handlers run before the owner's operationComplete, and removed
                // handlers run last, all on the executor thread.
                _workDoneSignal.dispatch(Operation.this);
                if (_owner != null) {
                    _owner.operationComplete(Operation.this);
                }
                _removedSignal.dispatch(Operation.this);
            }
        });
    }

    /**
     * The work stops at its next check of isCancelled.
     */
    public void cancel() {
        _cancelled = true;
    }

    public boolean isCancelled() {
        return _cancelled;
    }

    public String getId() {
        return _id;
    }

    public boolean isStateChanging() {
        return _stateChanging;
    }

    public void provideKey(ModificationKey modificationKey) {
        _modificationKey = modificationKey;
    }

    protected ModificationKey getKey() {
        return _modificationKey;
    }

    public Throwable getThrowable() {
        return _throwable;
    }

    public Signal<Operation<T>> getWorkDoneSignal() {
        return _workDoneSignal;
    }

    public Signal<Operation<T>> getRemovedSignal() {
        return _removedSignal;
    }
}
