select l.location, r.mdate, s.serial_no, r.mpsas_1, r.mpsas_2, r.mpsas_3, r.mpsas_4, r.mpsas_5
from mobilesqmreading r
join location l on l.id = r.location_id
join mobilesqm s on s.id = r.sqm_id
where extract(year from r.mdate) = {year} and extract(month from r.mdate) = {month}
order by l.location, r.mdate
