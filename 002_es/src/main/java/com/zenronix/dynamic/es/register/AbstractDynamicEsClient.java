/*
 * Collects, at startup, the names of every RestHighLevelClient bean in the Spring context into
 * DynamicEsClientHolder.esClientIds, after comparing that count with the clients a subclass
 * reports registering itself. Spring sets the context through setApplicationContext before it
 * calls run as a CommandLineRunner.
 */
package com.zenronix.dynamic.es.register;

import com.zenronix.dynamic.es.holder.DynamicEsClientHolder;

import java.util.Map;

import org.elasticsearch.client.RestHighLevelClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public abstract class AbstractDynamicEsClient implements CommandLineRunner,ApplicationContextAware{
	private static final Logger log = LoggerFactory.getLogger(AbstractDynamicEsClient.class);
	private ApplicationContext applicationContext;
	@Override
	public void run(String... args) throws Exception {
		Map<String, RestHighLevelClient> clientMap = applicationContext.getBeansOfType(RestHighLevelClient.class);
		Map<String, RestHighLevelClient> slaveClientMap  = registerSlaveClient();
		// Equal sizes mean every client bean came from the subclass, so no separately defined
		// default client exists; this only logs and does not stop startup.
		if(slaveClientMap.size() == clientMap.size()){
			log.info("系统没有配置默认的链接...");
		}
        for (String key : clientMap.keySet()) {
        	DynamicEsClientHolder.esClientIds.add(key);
		}
	}
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
	protected abstract Map<String, RestHighLevelClient> registerSlaveClient();
}
