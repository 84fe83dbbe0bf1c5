/*
 * Lets a request continue only when AuthorizationUtil.authSuccess accepts it. Otherwise the
 * response gets status 401 and the chain is not called, so no later filter or servlet sees the
 * request.
 */
package com.talberel.das.filter;

import com.talberel.wbs.utils.AuthorizationUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

//过滤器
@Component
public class AuthFilter implements Filter {

    private  static Logger logger = LoggerFactory.getLogger(AuthFilter.class);
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        // The cast requires an HTTP request; any other ServletRequest throws ClassCastException
        // before the check runs.
        boolean isAuth = AuthorizationUtil.authSuccess(request);

        //鉴权成功
        if (isAuth){
            // Only this branch passes control on to the next filter, so the request is handled
            // further only after a successful check.
            logger.info("Authentication terminal success");
            //放行请求
            chain.doFilter(servletRequest, servletResponse);
        }else {
            // 鉴权失败时不继续处理请求
            logger.error("Authentication terminal failed");
            ((HttpServletResponse) servletResponse).setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        }
    }

    @Override
    public void destroy() {

    }
}
