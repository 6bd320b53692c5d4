/*
 * Adds nothing to AnonymousFgmV4: its initView override only calls the parent's initView.
 */
package com.valnefen.depression.fragment.anonymous

class AnonymousCollectFgm : AnonymousFgmV4() {
    override fun initView() {
        super.initView()
    }
}
