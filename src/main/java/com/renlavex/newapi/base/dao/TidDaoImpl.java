/*
 * Wraps the base DAO for Tid rows kept through TidDbHelp, adding a bulk delete, a listing of all
 * ids and a delete by id.
 */
package com.renlavex.newapi.base.dao;

import android.content.Context;

import com.renlavex.babyworks.base.Tid;
import com.renlavex.newapi.base.dbhelp.TidDbHelp;
import com.zenlenix.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.ArrayList;
import java.util.List;

public class TidDaoImpl extends BaseDaoImpl<Tid> {

	public TidDaoImpl(Context context) {
		super(new TidDbHelp(context), Tid.class);
	}

	/**
	 * Loads every row with find() and then deletes each one by its id, one call per row; an empty
	 * table does nothing.
	 */
	public void deleteAll() {
		List<Tid> list = find();
		for (Tid item : list) {
			delete(item.getId());
		}
	}

	public List<Integer> tableListId() {
		List<Tid> list = find();
		List<Integer> listValue = new ArrayList<Integer>();
		for (Tid item : list) {
			listValue.add(item.getId());
		}
		return listValue;
	}

	public void deleteOne(int id) {
		delete(id);
	}
}
