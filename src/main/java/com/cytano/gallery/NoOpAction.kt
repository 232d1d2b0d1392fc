/*
 * No-argument function object whose call does nothing.
 */
package com.cytano.gallery

object NoOpAction : () -> Unit {
    override fun invoke() {
        // 不执行任何操作
    }
}
