/*
 * No-argument function object whose call does nothing, for places that need a completion callback.
 */
package com.cytano.gallery

object EmptyRenameCallback : () -> Unit {
    override fun invoke() {
        // 不执行任何操作
    }
}
