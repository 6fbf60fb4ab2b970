package com.selnedor.dvarmalchus.core;

import com.selnedor.dvarmalchus.data_types.Configurations;
import com.selnedor.dvarmalchus.data_types.DM;
import com.selnedor.dvarmalchus.data_types.FullInMemoryOf;
import com.selnedor.dvarmalchus.data_types.Installation;
import com.selnedor.dvarmalchus.data_types.SimpleRes;
import com.selnedor.dvarmalchus.data_types.Subject;

import java.util.List;
import java.util.Map;

import retrofit2.z.a;
import retrofit2.z.q;
import retrofit2.z.r;

/**
 * Paths are relative to the main-site base URL set in ApiClient, which subscribes to these calls.
 */
public interface ApiService {

    @retrofit2.z.e_2("/getAllUserHashlamot")
    k.d_2<List<Subject>> getUserHashlamot(@q("user")
                                                     String user);

    @retrofit2.z.l("/signup")
    k.d_2<SimpleRes> signUp(@r Map<String, Object> params);

    @retrofit2.z.l("/signin")
    k.d_2<SimpleRes> signIn(@r Map<String, Object> params);

    @retrofit2.z.e_2("/getCurrentDate")
    k.d_2<SimpleRes> getCurrentDate();

    @retrofit2.z.l("/user/forgotPassword")
    k.d_2<Object> forgotPassword(@a Map<String, String> params);

    /**
     * gdmUS and gdmIL take the same params map; only the path differs.
     */
    @retrofit2.z.l("/gdmUS")
    k.d_2<List<DM>> getDmUs(@a Map<String, String> params);

    @retrofit2.z.l("/gdmIL")
    k.d_2<List<DM>> getDmIl(@a Map<String, String> params);

    @retrofit2.z.e_2("/getMainInMemoryOf")
    k.d_2<FullInMemoryOf> getMainInMemoryOf(@q("date") String date);

    @retrofit2.z.e_2("/getInMemoryOf")
    k.d_2<FullInMemoryOf> getInMemoryOf(@q("date") String date, @q("subject") String subject);

    @retrofit2.z.l("/saveInstallation")
    k.d_2<Installation> saveInstallation(@a Map<String, String> params);

    @retrofit2.z.e_2("/getConfigurations")
    k.d_2<Configurations> getConfigurations();

    @retrofit2.z.l("/syncHashlamot")
    k.d_2<SimpleRes> syncHashlamot(@a Map<String, Object> params);

    /**
     * The argument is sent under the query key "email", whatever the parameter name says.
     */
    @retrofit2.z.l("/emailHashlamot")
    k.d_2<SimpleRes> sendEmailHashlamot(@q("email") String user);

}
