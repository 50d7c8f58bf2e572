/*
 * Builds extra Elasticsearch clients from environment properties as soon as Spring hands over the
 * Environment. Each client is registered as a singleton bean named after its prefix and kept in a
 * map that the base class reads in run. setEnvironment drives initSlaveRestHighLevelClients, which
 * merges shared pool settings from initComProperties with per-name address and credentials and
 * then calls buildEsClient. Spring performs field injection before the Environment callback, so
 * defaultListableBeanFactory is already set when the clients are registered.
 */
package com.zenronix.dynamic.es.register;

import com.zenronix.dynamic.es.properties.EsProperties;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.nio.reactor.IOReactorConfig;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class DynamicEsClientRegister extends AbstractDynamicEsClient implements EnvironmentAware {
	/**
	 * This is the live map handed to the base class; it is filled only during setEnvironment.
	 */
	private ConcurrentHashMap<String, RestHighLevelClient> slaveEsClient = new ConcurrentHashMap<>(16);
	@Autowired
	private DefaultListableBeanFactory defaultListableBeanFactory;

	@Override
	protected Map<String, RestHighLevelClient> registerSlaveClient() {
		return slaveEsClient;
	}

	@Override
	public void setEnvironment(Environment environment) {
		initSlaveRestHighLevelClients(environment);
	}

	/**
	 * <p>初始化全局配置</p>
	 */
	private EsProperties initComProperties(Environment env){
		EsProperties esProperties = new EsProperties();
		// Every es.pool value must be present and numeric, since parseInt on a missing or
		// non-numeric value throws NumberFormatException and fails bean creation.
		esProperties.setMaxTotal(Integer.parseInt(env.getProperty("es.pool.maxTotal")));
		esProperties.setConnectionTimeout(Integer.parseInt(env.getProperty("es.pool.connectionTimeout")));
		esProperties.setSocketTimeout(Integer.parseInt(env.getProperty("es.pool.socketTimeout")));
		esProperties.setMaxRetryTimeoutMillis(Integer.parseInt(env.getProperty("es.pool.maxRetryTimeoutMillis")));
		esProperties.setConnectionRequestTimeout(Integer.parseInt(env.getProperty("es.pool.connectionRequestTimeout")));
		return esProperties;
	}
	
	/**
	 * <p>初始化从client连接池</p>
	 */
	private void initSlaveRestHighLevelClients(Environment env){
		String esPrefixs = env.getProperty("slave.es.names");
		// Names are split on commas without trimming, so "a, b" yields the prefix " b" and looks
		// up keys such as "slave. b.cluster.address".
		for(String esPrefix:esPrefixs.split(",")){
			// A fresh EsProperties is built for each name because the builder callbacks capture
			// it, and a shared object would carry the last name's settings into every client.
			EsProperties esProperties = initComProperties(env);
			esProperties.setClusterNodes(env.getProperty("slave."+esPrefix+".cluster.address"));
			esProperties.setEsSource(env.getProperty("slave."+esPrefix+".source"));
			esProperties.setEsClientUsername(env.getProperty("slave."+esPrefix+".client.username"));
			esProperties.setEsClientPassword(env.getProperty("slave."+esPrefix+".client.password"));
			
			RestHighLevelClient client = buildEsClient(esProperties);
			// A name whose address is missing or unreadable gets no client.
			if(client == null){
				continue;
			}
			// The prefix becomes the bean name, and registerSingleton throws if that name is
			// already taken, so a repeated name fails startup.
			defaultListableBeanFactory.registerSingleton(esPrefix, client);
			slaveEsClient.put(esPrefix, client);
		}
	}

	/**
	 * Builds a client from the comma-separated host:port list in the properties.
	 */
	private RestHighLevelClient buildEsClient(EsProperties esp) {
		RestClientBuilder clientBuilder = null;
		try {
			if(StringUtils.isEmpty(esp.getClusterNodes())){
				return null;
			}
			List<String> ipAdrrs = Arrays.asList(esp.getClusterNodes().split(","));
			HttpHost[] httpHosts = new HttpHost[ipAdrrs.size()];
			for (int i = 0; i < ipAdrrs.size(); i++) {
				httpHosts[i] = new HttpHost(ipAdrrs.get(i).split(":")[0],Integer.valueOf(ipAdrrs.get(i).split(":")[1]),"http");
			}
			clientBuilder = RestClient.builder(httpHosts);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// clientBuilder is non-null here because every failure path in the try returns early.
		clientBuilder.setMaxRetryTimeoutMillis(esp.getMaxRetryTimeoutMillis());
		clientBuilder.setFailureListener(new RestClient.FailureListener() {});
		clientBuilder.setHttpClientConfigCallback(httpAsyncClientBuilder -> httpAsyncClientBuilder
				.setDefaultIOReactorConfig(IOReactorConfig.custom().setIoThreadCount(esp.getMaxTotal()).build()));
		clientBuilder.setRequestConfigCallback(requestConfigBuilder -> requestConfigBuilder
				.setConnectTimeout(esp.getConnectionTimeout())
				.setSocketTimeout(esp.getSocketTimeout())
				.setConnectionRequestTimeout(esp.getConnectionRequestTimeout()));
		// Credentials are added only when the source matches "AliYun" exactly; any other source
		// connects without authentication.
		if("AliYun".equals(esp.getEsSource())){
			final CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
		    credentialsProvider.setCredentials(AuthScope.ANY,
		        new UsernamePasswordCredentials(esp.getEsClientUsername(), esp.getEsClientPassword()));
			// replaces the callback above, so the IO reactor config is set here as well
			clientBuilder.setHttpClientConfigCallback(httpClientBuilder -> httpClientBuilder
					.setDefaultIOReactorConfig(IOReactorConfig.custom().setIoThreadCount(esp.getMaxTotal()).build())
					.setDefaultCredentialsProvider(credentialsProvider));
		}
		return new RestHighLevelClient(clientBuilder);
	}
}
