/*
 * Groups four optional backend settings objects into one holder, built either through the
 * constructor or through the chained Builder. The holder and Builder only store and pass along
 * references; outside this package the values can only be read through the getters.
 */
package com.nornezo.statistics;

import com.nornezo.statistics.bigdata.BigDataInfo;
import com.nornezo.statistics.oss.OssInfo;
import com.nornezo.statistics.restful.RestfulInfo;

public class StatisticsOpenConfig {
	/**
	 * Returns a new, empty Builder on each call, so separate configurations never share builder
	 * state.
	 */
	public static Builder builder(){
		return new Builder();
	}
	
	public StatisticsOpenConfig(OssInfo ossInfo, BigDataInfo bigDataInfo, RestfulInfo restfulInfo, AliStatisticsInfo aliStatisticsInfo){
		ossInfoConfig = ossInfo;
		bigDataInfoConfig = bigDataInfo;
		restfulInfoConfig = restfulInfo;
		aliStatisticsInfoConfig = aliStatisticsInfo;
	}
	
	
	/**
	 * Package-private and not final, so code in this package can replace them after construction.
	 */
	OssInfo ossInfoConfig;
	BigDataInfo bigDataInfoConfig;
	RestfulInfo restfulInfoConfig;
	AliStatisticsInfo aliStatisticsInfoConfig;
	
	
	/**
	 * Each setter stores its argument and returns this same builder for chaining; calling a setter
	 * twice keeps the last value, and any setter never called leaves null.
	 */
	public static class Builder{
		
		OssInfo ossInfo;
		BigDataInfo bigDataInfo;
		RestfulInfo restfulInfo;
		AliStatisticsInfo aliStatisticsInfo;
		
		
		public Builder setOssInfo(OssInfo ossInfo) {
			this.ossInfo = ossInfo;
			return this;
		}

		public Builder setBigDataInfo(BigDataInfo bigDataInfo) {
			this.bigDataInfo = bigDataInfo;
			return this;
		}

		public Builder setRestFulInfo(RestfulInfo restfulInfo) {
			this.restfulInfo = restfulInfo;
			return this;
		}

		public Builder setAliStatisticsInfo(AliStatisticsInfo aliStatisticsInfo) {
			this.aliStatisticsInfo = aliStatisticsInfo;
			return this;
		}
		
		/**
		 * Creates a new config from the builder's current values on each call, so one builder can
		 * produce several configs.
		 */
		public StatisticsOpenConfig build(){
			return new StatisticsOpenConfig(ossInfo, bigDataInfo, restfulInfo, aliStatisticsInfo);
		}
	}
	

	/**
	 * Like the other getters, returns the stored reference as is, which is null if it was never
	 * set.
	 */
	public OssInfo getOssInfo() {
		return ossInfoConfig;
	}

	public BigDataInfo getBigDataInfo() {
		return bigDataInfoConfig;
	}

	public RestfulInfo getRestfulInfo() {
		return restfulInfoConfig;
	}

	public AliStatisticsInfo getAliStatisticsInfo() {
		return aliStatisticsInfoConfig;
	}
	

	
}
