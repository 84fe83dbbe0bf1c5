/*
 * Boots the Spring application and, once the context is ready, starts the TCP server and the HTTP
 * long-connection server. Each server gets its own named thread. When the context is destroyed,
 * both servers are shut down.
 */
package com.talberel.das;

import com.talberel.das.netty.NettyHttpServer;
import com.talberel.das.netty.NettyServer;

import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 启动web服务, 并在各自的线程中启动TCP与HTTP长连接服务
 **/
@SpringBootApplication
public class DasApplication implements CommandLineRunner {

    @Autowired
    private NettyServer nettyServer;

    @Autowired
    private NettyHttpServer nettyHttpServer;

    public static void main(String[] args) {
        SpringApplication.run(DasApplication.class, args);
    }

    @Override
    public void run(String... args) {
        // Starting the servers on separate threads lets run return at once, so neither server
        // blocks the rest of Spring startup.
        new Thread(nettyServer, "netty-tcp-server").start();
        new Thread(nettyHttpServer, "netty-http-server").start();
    }

    @PreDestroy
    public void shutDown() {
        nettyServer.shutDown();
        nettyHttpServer.shutDown();
    }
}
