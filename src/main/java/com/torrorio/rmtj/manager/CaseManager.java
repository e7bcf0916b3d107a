/*
 * Wraps server requests. Each method builds a URL from Consts.URL, a path and ".shtml", then
 * passes it with the caller's map and callback to DaoUtil.dealData. Overloads that also take a
 * String array pass that array as an extra argument to dealData. No method here handles a
 * response; results reach the caller only through the RequestCallBack it supplies.
 */
package com.torrorio.rmtj.manager;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.rmtj.consts.Consts;
import com.torrorio.rmtj.util.DaoUtil;

import java.util.Map;

public class CaseManager {
	private DaoUtil daoUtil;
	/**
	 * Each CaseManager builds its own DaoUtil from this context, and every request goes through
	 * it.
	 */
	public CaseManager(Context context){
		daoUtil = new DaoUtil(context);
	}
	/**
	 * The path is joined to Consts.URL with no separator, so Consts.URL must supply any trailing
	 * slash. For example, a base ending in "/" gives base + "app/addajz.shtml".
	 */
	public void addajz(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/addajz"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void addAjzCbr(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/addajzcbr"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void addAjzFsd(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/addajzfsd"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * Map-only form, so the three-argument dealData is used and no array is sent.
	 */
	public void saveajz(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/saveajz"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * Same endpoint as the map-only saveajz, but the array goes to the four-argument dealData, so
	 * the overload chosen decides whether it is sent.
	 */
	public void saveajz(RequestCallBack<String> callBank,Map<String, String> map,String[] file){
		String url= Consts.URL+"app/saveajz"+".shtml";
		daoUtil.dealData(url, map, file,callBank);
	}
	public void findzpdw(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/findzpdw"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void findzpr(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/findzpr"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void findCasezp(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/findCasezp"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void findCaseuserzp(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/findCaseuserzp"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void findCasezpyw(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/findCasezpyw"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void saveSqs(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/savesqs"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void saveSldj(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/savesldj"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void saveDcjl(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/savedcjl"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void saveTjjl(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/savetjjl"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void saveKttjdj(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/savekttjdj"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void saveMm(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/saveMm"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void setyjjy(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/setyjjy"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void getflfg(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/getflfg"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void getxxdt(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/getxxdt"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
		public void getdxaj(RequestCallBack<String> callBank,Map<String, String> map){
			String url= Consts.URL+"app/getdxaj"+".shtml";
			daoUtil.dealData(url, map, callBank);
		}
	/**
	 * Uses the four-argument dealData with the array, while getdxaj above sends only the map to
	 * its own path.
	 */
	public void setdxaj(RequestCallBack<String> callBank,Map<String, String> map,String[] file){
		String url= Consts.URL+"app/setdxaj"+".shtml";
		daoUtil.dealData(url, map, file,callBank);
	}
	/**
	 * The path is app/findmulu, not one derived from the method name, so searching for the route
	 * by method name will miss it.
	 */
	public void  findCasezpmenu(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/findmulu"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
		public void  findzpdwr(RequestCallBack<String> callBank,Map<String, String> map){
			String url= Consts.URL+"app/findzpdwr"+".shtml";
			daoUtil.dealData(url, map, callBank);
		}
	public void  findysscr(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/findysscr"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void  savezpdwr(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/savezpdwr"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void  saveYssc(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/saveYssc"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void  savetongzhi(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/savetongzhi"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void  saveYzjg(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/saveYzjg"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void  saveBccl(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/saveBccl"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void  saveJabg(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/saveJabg"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void  saveJabgst(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/saveJabgst"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void  saveJieGui(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/saveJieGui"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * Unlike Savepic below, signpic uses the three-argument dealData, so no array is sent.
	 */
	public void signpic(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/signpic"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
		/**
		 * Savepic and SaveFile differ only in path, app/savepic and app/savefile; both forward the
		 * array.
		 */
		public void Savepic(RequestCallBack<String> callBank,Map<String, String> map,String[] file){
			String url= Consts.URL+"app/savepic"+".shtml";
			daoUtil.dealData(url, map, file,callBank);
		}	
		public void SaveFile(RequestCallBack<String> callBank,Map<String, String> map,String[] file){
			String url= Consts.URL+"app/savefile"+".shtml";
			daoUtil.dealData(url, map, file,callBank);
		}	
		public void  jafslist(RequestCallBack<String> callBank,Map<String, String> map){
			String url= Consts.URL+"app/jafslist"+".shtml";
			daoUtil.dealData(url, map, callBank);
		}
	public void  yzjglist(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/yzjglist"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * No method adds parameters of its own, so the caller's map must carry everything the request
	 * needs.
	 */
	public void  delList(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"app/delList"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * These last four methods use the mdjfapp/ prefix instead of app/. Their names end in pcjf,
	 * but their paths are findlist, delete, edit and save under that prefix.
	 */
	public void  findlistpcjf(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"mdjfapp/findlist"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void  deletepcjf(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"mdjfapp/delete"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void  editpcjf(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"mdjfapp/edit"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public void  savepcjf(RequestCallBack<String> callBank,Map<String, String> map){
		String url= Consts.URL+"mdjfapp/save"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
}
