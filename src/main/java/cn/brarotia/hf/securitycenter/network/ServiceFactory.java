package cn.brarotia.hf.securitycenter.network;

import com.evterel.component.network.ApiClient;

/**
 * The security centre's services, made by the app's own Retrofit client.
 */
public class ServiceFactory {

    private static final ServiceFactory INSTANCE = new ServiceFactory();

    public static ServiceFactory getInstance() {
        return INSTANCE;
    }

    public <T> T createService(String baseUrl, Class<T> service) {
        return ApiClient.getInstance().createApi(baseUrl, service);
    }
}
