/*
 * Hook methods for actions before a delete, connect, execute, update, insert or select operation;
 * each body is empty, so a subclass overrides only the hooks it needs.
 */
package app.listener;

import bind.maker.BaseMaker;
import bind.maker.DeleteMaker;
import bind.maker.ExecuteMaker;
import bind.maker.InsertMaker;
import bind.maker.SelectMaker;
import bind.maker.UpdateMaker;

import org.jetbrains.annotations.NotNull;

/**
 * 各类 Maker 操作执行前的回调
 */
public class MakerListener
{
	public void beforeDelete(DeleteMaker deleteMaker)
	{

	}

	public void beforeConnect(BaseMaker baseMaker)
	{

	}

	public void beforeExecute(@NotNull ExecuteMaker executeMaker)
	{

	}

	public void beforeUpdate(UpdateMaker updateMaker)
	{

	}

	public void beforeInsert(InsertMaker insertMaker)
	{

	}

	public void beforeSelect(SelectMaker selectMaker)
	{

	}
}
