/*
 * The callbacks an Operation makes: one on start, one on completion.
 */
package com.quaronia.popmovie.library.operation;

public interface OperationOwner {

    void registerOperation(Operation<?> operation);

    void operationComplete(Operation<?> operation);
}
