package com.valnefen.depression.fragment.my

import android.view.View

import bind.maker.ExecuteMaker

internal class AcceptConfirmListener(private val maker: ExecuteMaker) : View.OnClickListener
{

	override fun onClick(v: View?)
	{
		maker.execute()
	}
}
